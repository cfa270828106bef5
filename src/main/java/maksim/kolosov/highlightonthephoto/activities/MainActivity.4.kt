package maksim.kolosov.highlightonthephoto.activities

import android.graphics.Point
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import maksim.kolosov.highlightonthephoto.enums.DrawShape
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

class MainActivity : AppCompatActivity() {

    private var mDrawPoints: MutableList<Point> = mutableListOf()
    private var mDrawShape: DrawShape = DrawShape.RECTANGLE
    private var mAsyncTaskIsRunning: Boolean = false
    private var mCurrentBitmapWidth = 0

    fun tapRegDown(view: View) {
        // Taps are ignored while a redraw is running.
        if (mAsyncTaskIsRunning) {
            return
        }
        // The step is 1% of the bitmap width, at least 1 pixel, e.g. width 250 gives 2 and width
        // 80 gives 1.
        val shift = (mCurrentBitmapWidth / 100).let { if (it == 0) 1 else it }
        val point2List: MutableList<Point> = mutableListOf()
        for (point in mDrawPoints) {
            point2List.add(Point(point.x, point.y))
        }
        // The old points are replaced by a new list, not changed in place.
        mDrawPoints = mutableListOf()
        for (currentPoint in point2List) {
            val point2 = Point(currentPoint.x, currentPoint.y + shift)
            mDrawPoints.add(point2)
        }
        CoroutineScope(Dispatchers.Default).launch { asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView() }
    }

    fun tapRegMinus(view: View) {
        if (mAsyncTaskIsRunning) {
            return
        }
        // Custom lines cannot be resized.
        if (mDrawShape == DrawShape.CUSTOM_LINE) {
            return
        }

        // 1% of the bitmap width, or 2 when the width is under 100.
        val basicStep = (mCurrentBitmapWidth / 100).let { if (it == 0) 2 else it }
        val point2List: MutableList<Point> = mutableListOf()
        for (point in mDrawPoints) {
            point2List.add(Point(point.x, point.y))
        }

        // Shrinks the shape symmetrically around its center, never below the minimum size.
        when (mDrawShape) {
            DrawShape.RECTANGLE, DrawShape.TEXT -> {
                // The !! throws if no rectangle parameters are returned.
                val mapParameters1 = getKeyParametersOfRectangle(point2List)!!
                val (xMinF, yMinF, xMaxF, yMaxF) = mapParameters1
                val xMin = xMinF
                val yMin = yMinF
                val xMax = xMaxF
                val yMax = yMaxF
                val diff = min(xMax - xMin, yMax - yMin)
                val xCenter = (xMin + xMax) / 2f
                val yCenter = (yMin + yMax) / 2f
                // 10 is the smallest allowed side; capping the shift at diff - 10 stops there.
                // E.g. diff 14 and basicStep 8 give shift 4, so each side moves in by 2 and the
                // smaller side ends at 10.
                if (diff > 10f) {
                    val shift = min(basicStep, diff.toInt() - 10)
                    mDrawPoints = mutableListOf()
                    // The shape is rebuilt as the midpoints of its four sides; each side moves in
                    // by shift / 2, so an odd shift loses 1 to integer division.
                    mDrawPoints.add(Point(xMin.toInt() + shift / 2, yCenter.toInt()))
                    mDrawPoints.add(Point(xCenter.toInt(), yMin.toInt() + shift / 2))
                    mDrawPoints.add(Point(xMax.toInt() - shift / 2, yCenter.toInt()))
                    mDrawPoints.add(Point(xCenter.toInt(), yMax.toInt() - shift / 2))
                } else {
                    return
                }
            }

            DrawShape.LINE, DrawShape.ARROW -> {
                // Only the first and last points set the line.
                val point1 = point2List[0]
                val point2 = point2List[point2List.size - 1]
                val distance = sqrt(
                    ((point2.x - point1.x) * (point2.x - point1.x)
                            + (point2.y - point1.y) * (point2.y - point1.y)).toDouble()
                ).toFloat()
                // 20 is the shortest allowed length, kept by capping the shift at distance - 20.
                if (distance > 20f) {
                    val shift = min(basicStep, distance.toInt() - 20)
                    mDrawPoints = mutableListOf()
                    val shiftX: Int
                    val shiftY: Int
                    // Move both ends towards each other along the line, by quadrant of direction.
                    when {
                        point2.x >= point1.x && point2.y >= point1.y -> {
                            // asin of the absolute rise over the length gives an angle in 0..π/2,
                            // and each quadrant branch supplies the signs. Each end moves half the
                            // shift along the line, e.g. shift 10 on a horizontal line gives alpha
                            // 0, shiftX 5, shiftY 0.
                            val alpha = asin(((point2.y - point1.y) / distance).toDouble())
                            val shiftLine = shift.toDouble()
                            shiftX = (shiftLine * cos(alpha)).toInt() / 2
                            shiftY = (shiftLine * sin(alpha)).toInt() / 2
                            mDrawPoints.add(Point(point1.x + shiftX, point1.y + shiftY))
                            mDrawPoints.add(Point(point2.x - shiftX, point2.y - shiftY))
                        }
                        point2.x >= point1.x && point2.y < point1.y -> {
                            val alpha = asin(((point1.y - point2.y) / distance).toDouble())
                            val shiftLine = shift.toDouble()
                            shiftX = (shiftLine * cos(alpha)).toInt() / 2
                            shiftY = (shiftLine * sin(alpha)).toInt() / 2
                            mDrawPoints.add(Point(point1.x + shiftX, point1.y - shiftY))
                            mDrawPoints.add(Point(point2.x - shiftX, point2.y + shiftY))
                        }
                        point2.x < point1.x && point2.y < point1.y -> {
                            val alpha = asin(((point1.y - point2.y) / distance).toDouble())
                            val shiftLine = shift.toDouble()
                            shiftX = (shiftLine * cos(alpha)).toInt() / 2
                            shiftY = (shiftLine * sin(alpha)).toInt() / 2
                            mDrawPoints.add(Point(point1.x - shiftX, point1.y - shiftY))
                            mDrawPoints.add(Point(point2.x + shiftX, point2.y + shiftY))
                        }
                        point2.x < point1.x && point2.y >= point1.y -> {
                            val alpha = asin(((point2.y - point1.y) / distance).toDouble())
                            val shiftLine = shift.toDouble()
                            shiftX = (shiftLine * cos(alpha)).toInt() / 2
                            shiftY = (shiftLine * sin(alpha)).toInt() / 2
                            mDrawPoints.add(Point(point1.x - shiftX, point1.y + shiftY))
                            mDrawPoints.add(Point(point2.x + shiftX, point2.y - shiftY))
                        }
                    }
                } else {
                    return
                }
            }

            DrawShape.CIRCLE -> {
                val mapParameters1 = getKeyParametersOfCircle(point2List)!!
                val (x, y, r) = mapParameters1
                val diameter = r * 2
                // The diameter never goes below 20; the radius shrinks by shift / 2.
                if (diameter > 20f) {
                    val shift = min(basicStep, diameter.toInt() - 20)
                    mDrawPoints = mutableListOf()
                    // The circle is rebuilt as the four points where its axes cross it.
                    mDrawPoints.add(Point((x - r).toInt() + shift / 2, y.toInt()))
                    mDrawPoints.add(Point(x.toInt(), (y - r).toInt() + shift / 2))
                    mDrawPoints.add(Point((x + r).toInt() - shift / 2, y.toInt()))
                    mDrawPoints.add(Point(x.toInt(), (y + r).toInt() - shift / 2))
                } else {
                    return
                }
            }

            else -> {
                // Other shapes are left as they are, with no redraw.
                return
            }
        }
        // The redraw runs on a background thread.
        CoroutineScope(Dispatchers.Default).launch { asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView() }
    }
}
