/*
 * Ten handle positions: eight rectangle sides and corners, plus Circle and None.
 */
package maksim.kolosov.highlightonthephoto.enums;

public enum JointType {
    RectangleLeftTop,
    RectangleTop,
    RectangleRightTop,
    RectangleLeft,
    RectangleRight,
    RectangleLeftBottom,
    RectangleBottom,
    RectangleRightBottom,
    Circle,
    None
}
