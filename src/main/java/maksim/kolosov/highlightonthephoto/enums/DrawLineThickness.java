/*
 * Three line-thickness choices, declared in the order SMALL, MIDDLE, LARGE.
 */
package maksim.kolosov.highlightonthephoto.enums;

public enum DrawLineThickness {
    SMALL,
    MIDDLE,
    LARGE
}
