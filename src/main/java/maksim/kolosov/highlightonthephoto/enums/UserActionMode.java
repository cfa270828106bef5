package maksim.kolosov.highlightonthephoto.enums;

/**
 * Only two modes exist: drawing new content or editing what is drawn.
 */
public enum UserActionMode {
    DRAW, // is used for statuses, when user draws shapes or texts on a Bitmap
    MOVE // is used for statuses, when user moves or resizes or deletes already drawn shape/text on a Bitmap
}
