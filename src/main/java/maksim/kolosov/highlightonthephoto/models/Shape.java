package maksim.kolosov.highlightonthephoto.models;

import android.graphics.Point;

import java.util.List;

import maksim.kolosov.highlightonthephoto.enums.DrawLineThickness;
import maksim.kolosov.highlightonthephoto.enums.DrawShape;

/**
 * One drawn item: colour, kind, thickness, the touch points and optional text. All fields can be
 * replaced after creation, so anyone holding the same Shape sees the change.
 */
public class Shape {

    private int mDrawColor; // the color of the shape (line)
    private DrawShape mDrawShape; // the type (shape), on which we draw
    private DrawLineThickness mDrawLineThickness; // thickness of the line
    private List<Point> mDrawPoints; // the points, on which user has drawn/scratched the line(s)
    private String mDrawText; // the text, which user inputs in dialog window when chooses TEXT Shape


    public Shape(int drawColor, DrawShape drawShape, DrawLineThickness drawLineThickness, List<Point> drawPoints, String drawText) {
        mDrawColor = drawColor;
        mDrawShape = drawShape;
        mDrawLineThickness = drawLineThickness;
        // Keeps the caller's list itself, not a copy; later edits to that list change this shape
        // too.
        mDrawPoints = drawPoints;
        mDrawText = drawText;
    }


    public int getDrawColor() {
        return mDrawColor;
    }

    public DrawShape getDrawShape() {
        return mDrawShape;
    }

    public DrawLineThickness getDrawLineThickness() {
        return mDrawLineThickness;
    }

    public List<Point> getDrawPoints() {
        return mDrawPoints;
    }

    public String getDrawText() {
        return mDrawText;
    }


    public void setDrawColor(int drawColor) {
        mDrawColor = drawColor;
    }

    public void setDrawShape(DrawShape drawShape) {
        mDrawShape = drawShape;
    }

    public void setDrawLineThickness(DrawLineThickness drawLineThickness) {
        mDrawLineThickness = drawLineThickness;
    }

    public void setDrawPoints(List<Point> drawPoints) {
        mDrawPoints = drawPoints;
    }

    public void setDrawText(String drawText) {
        mDrawText = drawText;
    }
}
