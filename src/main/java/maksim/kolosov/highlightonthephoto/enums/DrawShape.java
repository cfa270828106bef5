/*
 * Six kinds of mark that can be drawn, from a free line to text.
 */
package maksim.kolosov.highlightonthephoto.enums;

public enum DrawShape {
    CUSTOM_LINE,
    LINE,
    ARROW,
    RECTANGLE,
    CIRCLE,
    TEXT
}
