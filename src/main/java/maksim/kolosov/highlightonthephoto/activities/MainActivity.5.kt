package maksim.kolosov.highlightonthephoto.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.component1
import androidx.core.graphics.component2
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import maksim.kolosov.highlightonthephoto.enums.DrawShape

class MainActivity : AppCompatActivity() {

    var mCurrentBitmapWidth = 0
    private val mRequestUploadPhoto: Int
    private val mRequestPermissionCode: Int
    var mDrawPoints: MutableList<Point> = ArrayList()
    var mAsyncTaskIsRunning = false
    private var mDrawShape: DrawShape? = null

    fun tapRegPlus(view: View) {
        // Enlarging is skipped while a redraw is still running, and for free-hand lines.
        if (!mAsyncTaskIsRunning && mDrawShape !== DrawShape.CUSTOM_LINE) {
            // Margin is 1% of the bitmap width in pixels, with 2 as the floor when the width is
            // under 100. For example, width 1920 gives 19, and each side then moves out by 19 / 2
            // = 9 (integer division).
            val marginDrawingShape = if (mCurrentBitmapWidth / 100 == 0) 2 else mCurrentBitmapWidth / 100
            // Copy of the list of draw points
            val copyOfListDrawPoints: MutableList<Point> = ArrayList()
            // The points are copied first because mDrawPoints is replaced with a new list below,
            // while the shape is still measured from the old points.
            for (point in mDrawPoints) {
                copyOfListDrawPoints.add(Point(point.x, point.y))
            }
            if (mDrawShape === DrawShape.RECTANGLE || mDrawShape === DrawShape.TEXT) {
                // The result is [left, top, right, bottom] of the bounding box. It is null when
                // there are fewer than two points.
                val (xCoordOfLeftHighCorner, yCoordOfLeftHighCorner, xCoordOfRightLowCorner, yCoordOfRightLowCorner) = getKeyParametersOfRectangle(copyOfListDrawPoints)!!
                val widthOfRect = xCoordOfRightLowCorner - xCoordOfLeftHighCorner
                val heightOfRect = yCoordOfRightLowCorner - yCoordOfLeftHighCorner

                Math.min(widthOfRect, heightOfRect)
                mDrawPoints = ArrayList()
                // Each new point is the middle of one side, pushed outward by half the margin. For
                // example, a box x 10..110, y 20..70 with margin 20 gives (0,45), (60,10),
                // (120,45) and (60,80).
                val xCoordOfLeftMiddle = xCoordOfLeftHighCorner.toInt() - marginDrawingShape / 2
                val yCoordOfLeftMiddle =
                    ((yCoordOfLeftHighCorner + yCoordOfRightLowCorner) / 2.0f).toInt()
                val leftMiddle = Point(xCoordOfLeftMiddle, yCoordOfLeftMiddle)
                val xCoordOfUpMiddle = ((xCoordOfLeftHighCorner + xCoordOfRightLowCorner) / 2.0f).toInt()
                val yCoordOfUpMiddle = yCoordOfLeftHighCorner.toInt() - marginDrawingShape / 2
                val upperMiddle = Point(xCoordOfUpMiddle, yCoordOfUpMiddle)
                val xCoordOfRightMiddle =
                    xCoordOfRightLowCorner.toInt() + marginDrawingShape / 2
                val rightMiddle = Point(xCoordOfRightMiddle, yCoordOfLeftMiddle)
                val yCoordOfLowRightCornerMiddle =
                    yCoordOfRightLowCorner.toInt() + marginDrawingShape / 2
                val lowerMiddle = Point(xCoordOfUpMiddle, yCoordOfLowRightCornerMiddle)

                // Fill draw points
                mDrawPoints.add(leftMiddle)
                mDrawPoints.add(upperMiddle)
                mDrawPoints.add(rightMiddle)
                mDrawPoints.add(lowerMiddle)
                CoroutineScope(Dispatchers.Default).launch { asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView() }
            } else if (mDrawShape === DrawShape.LINE || mDrawShape === DrawShape.ARROW) {
                // Only the first and last touch points count as the line ends.
                val (x, y) = copyOfListDrawPoints[0]
                val (x1, y1) = copyOfListDrawPoints[copyOfListDrawPoints.size - 1]
                val length =
                    sqrt((((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y)).toDouble())).toFloat()
                mDrawPoints = ArrayList()
                // The four branches split by the quadrant of the line's direction. asin of |dy| /
                // length gives an angle in 0..π/2, and each branch picks the signs so both ends
                // move outward along the line by half the margin. For example, (0,0) to (30,40)
                // with margin 20 gives length 50, additionX = 12 / 2 = 6 and additionY = 16 / 2 =
                // 8, so the ends become (-6,-8) and (36,48). If both ends coincide, length is 0,
                // the angle is NaN and NaN.toInt() is 0, so the points stay put.
                if (x1 >= x && y1 >= y) {
                    val radianAngle = asin(((y1 - y) / length).toDouble())
                    val additionX =
                        (marginDrawingShape.toDouble() * cos(radianAngle)).toInt() / 2
                    val additionY = (marginDrawingShape * sin(radianAngle)).toInt() / 2
                    mDrawPoints.add(Point(x - additionX, y - additionY))
                    mDrawPoints.add(Point(x1 + additionX, y1 + additionY))
                } else if (x1 >= x && y1 < y) {
                    val radianAngle = asin(((y - y1) / length).toDouble())
                    val additionX =
                        (marginDrawingShape.toDouble() * cos(radianAngle)).toInt() / 2
                    val additionY = (marginDrawingShape * sin(radianAngle)).toInt() / 2
                    mDrawPoints.add(Point(x - additionX, y + additionY))
                    mDrawPoints.add(Point(x1 + additionX, y1 - additionY))
                } else if (x1 < x && y1 < y) {
                    val radianAngle = asin(((y - y1) / length).toDouble())
                    val additionX =
                        (marginDrawingShape.toDouble() * cos(radianAngle)).toInt() / 2
                    val additionY = (marginDrawingShape * sin(radianAngle)).toInt() / 2
                    mDrawPoints.add(Point(x + additionX, y + additionY))
                    mDrawPoints.add(Point(x1 - additionX, y1 - additionY))
                } else if (x1 < x && y1 >= y) {
                    val radianAngle = asin(((y1 - y) / length).toDouble())
                    val additionX =
                        (marginDrawingShape.toDouble() * cos(radianAngle)).toInt() / 2
                    val additionY = (marginDrawingShape * sin(radianAngle)).toInt() / 2
                    mDrawPoints.add(Point(x + additionX, y - additionY))
                    mDrawPoints.add(Point(x1 - additionX, y1 + additionY))
                }
                CoroutineScope(Dispatchers.Default).launch { asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView() }
            } else if (mDrawShape === DrawShape.CIRCLE) {
                // The result is centre x, centre y and the mean distance of the points from that
                // centre.
                val (x, y, xOfMeanRadius) = getKeyParametersOfCircle(copyOfListDrawPoints)!!
                mDrawPoints = ArrayList()
                // The four points sit on the circle's left, top, right and bottom, each pushed out
                // by half the margin. Their order matches the rectangle case.
                val xCoordOfLeftMiddle = (x - xOfMeanRadius).toInt() - marginDrawingShape / 2
                val yCoordOfLeftMiddle = y.toInt()
                val leftMiddle = Point(xCoordOfLeftMiddle, yCoordOfLeftMiddle)
                val xCoordOfUpMiddle = x.toInt()
                val yCoordOfUpMiddle = (y - xOfMeanRadius).toInt() - marginDrawingShape / 2
                val upperMiddle = Point(xCoordOfUpMiddle, yCoordOfUpMiddle)
                val xCoordOfRightMiddle = (x + xOfMeanRadius).toInt() + marginDrawingShape / 2
                val rightMiddle = Point(xCoordOfRightMiddle, yCoordOfLeftMiddle)
                val yCoordOfLowRightCornerMiddle =
                    (y + xOfMeanRadius).toInt() + marginDrawingShape / 2
                val lowerMiddle = Point(xCoordOfUpMiddle, yCoordOfLowRightCornerMiddle)

                // Fill draw points
                mDrawPoints.add(leftMiddle)
                mDrawPoints.add(upperMiddle)
                mDrawPoints.add(rightMiddle)
                mDrawPoints.add(lowerMiddle)
                CoroutineScope(Dispatchers.Default).launch { asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView() }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // grantResults can be empty when the request is interrupted. Only the first result is
            // checked.
            mRequestPermissionCode -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CoroutineScope(Dispatchers.IO).launch { asyncCopyFileAndSendOrSaveOnDevice(false) }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == mRequestUploadPhoto && resultCode == Activity.RESULT_OK) {
            // Upload the picked photo
            val uri = data?.data
            CoroutineScope(Dispatchers.Default).launch { asyncUploadPicture(uri) }
        }
    }

    /**
     * Computes the bounding box of the points. Fewer than two points gives null.
     */
    private fun getKeyParametersOfRectangle(drawPoints: List<Point>): List<Float>? {
        if (drawPoints.size <= 1) {
            return null
        }

        // Determine min and max using coordinates of points
        var xCoordOfLeftHighCorner = drawPoints[0].x.toFloat()
        var yCoordOfLeftHighCorner = drawPoints[0].y.toFloat()
        var xCoordOfRightLowCorner = drawPoints[0].x.toFloat()
        var yCoordOfRightLowCorner = drawPoints[0].y.toFloat()
        val size = drawPoints.size
        var i = 1
        if (i < size) {
            do {
                val xCoordOfPoint = drawPoints[i].x
                if (xCoordOfPoint < xCoordOfLeftHighCorner) xCoordOfLeftHighCorner =
                    xCoordOfPoint.toFloat()
                if (xCoordOfPoint > xCoordOfRightLowCorner) xCoordOfRightLowCorner =
                    xCoordOfPoint.toFloat()
                val yCoordOfPoint = drawPoints[i].y
                if (yCoordOfPoint < yCoordOfLeftHighCorner) yCoordOfLeftHighCorner =
                    yCoordOfPoint.toFloat()
                if (yCoordOfPoint > yCoordOfRightLowCorner) yCoordOfRightLowCorner =
                    yCoordOfPoint.toFloat()
                i++
            } while (i < size)
        }
        return arrayListOf(
            xCoordOfLeftHighCorner,
            yCoordOfLeftHighCorner,
            xCoordOfRightLowCorner,
            yCoordOfRightLowCorner
        )
    }

    /**
     * The centre is the mean of all points and the radius is the mean distance to that centre. For
     * example, (0,10), (10,0), (20,10) and (10,20) give centre (10,10) and radius 10.
     */
    private fun getKeyParametersOfCircle(drawPoints: List<Point>): List<Float>? {
        if (drawPoints.size <= 1) {
            return null
        }
        val size = drawPoints.size
        var x = 0f
        var y = 0f
        var xOfMeanRadius = 0f
        var count = 0

        // Determine center of circle
        if (count < size) {
            do {
                val xCoord = drawPoints[count].x
                val yCoord = drawPoints[count].y
                x += xCoord.toFloat()
                y += yCoord.toFloat()
            } while (++count < size)
        }
        x /= size.toFloat()
        y /= size.toFloat()
        count = 0

        // Determine radius of shape as mean distance of points from the center
        if (count < size) {
            do {
                val xCoord = drawPoints[count].x
                val yCoord = drawPoints[count].y
                // Calculate distance between two points
                xOfMeanRadius += sqrt((xCoord - x) * (xCoord - x) + (yCoord - y) * (yCoord - y))
            } while (++count < size)
        }
        xOfMeanRadius /= size.toFloat()
        return arrayListOf(x, y, xOfMeanRadius)
    }

    /**
     * This is the centre of the bounding box, not the mean of the points. It needs at least two
     * points in mDrawPoints.
     */
    private fun determineCenterOfShape(): List<Float> {
        val (xCoordOfLeftHighCorner, yCoordOfLeftHighCorner, xCoordOfRightLowCorner, yCoordOfRightLowCorner) = getKeyParametersOfRectangle(
            mDrawPoints
        )!!
        val xCenter = (xCoordOfLeftHighCorner + xCoordOfRightLowCorner) / 2.0f
        val yCenter = (yCoordOfLeftHighCorner + yCoordOfRightLowCorner) / 2.0f
        return arrayListOf(xCenter, yCenter)
    }
}
