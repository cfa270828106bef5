package maksim.kolosov.highlightonthephoto.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import maksim.kolosov.highlightonthephoto.R
import maksim.kolosov.highlightonthephoto.databases.DatabaseMaster
import maksim.kolosov.highlightonthephoto.enums.DrawLineThickness
import maksim.kolosov.highlightonthephoto.enums.DrawShape
import maksim.kolosov.highlightonthephoto.enums.UserActionMode
import maksim.kolosov.highlightonthephoto.utils.BitmapUtil
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class MainActivity : AppCompatActivity() {

    private var mBaseResizedBitmap: Bitmap? = null
    private var mCurrentBitmap: Bitmap? = null
    private var mCurrentBitmapIndex: Int = 0

    internal var mResizedBitmap: Bitmap? = null
    private var mScreenWidth: Int = 0
    internal var mCurrentBitmapWidth: Int = 0
    internal var mAsyncTaskIsRunning: Boolean = false
    internal var mDrawPoints: MutableList<Point> = ArrayList()
    private lateinit var mDrawShape: DrawShape
    private lateinit var mDrawLineThickness: DrawLineThickness
    private var mDrawColor: Int = 0
    private lateinit var mText: String
    internal lateinit var mUserActionMode: UserActionMode
    internal lateinit var mAlertDialog: AlertDialog

    private lateinit var mDatabaseMaster: DatabaseMaster

    internal suspend fun asyncDrawOnBitmapAndLoadResizedBitmapToImageView() {
        // Only bitmaps wider than 1500 px get a blocking "please wait" dialog. The same flag later
        // tells finishDrawingOnMainThread whether there is a dialog to close.
        val showDialogPleaseWait: Boolean = mCurrentBitmapWidth > 1500
        // Inflating and showing a dialog must happen on the main thread. The busy flag is set
        // before any drawing starts.
        withContext(Dispatchers.Main) {
            mAsyncTaskIsRunning = true
            if (showDialogPleaseWait) {
                val inflater = LayoutInflater.from(mContext)
                val dialogView = inflater.inflate(R.layout.dialog_please_wait, null)
                val builder = AlertDialog.Builder(mContext)
                builder.setView(dialogView)
                builder.setCancelable(false)
                mAlertDialog = builder.create()
                mAlertDialog.show()
            }
        }
        var baseCurrentBitmap: Bitmap? = mCurrentBitmap
        // In MOVE mode the shape is redrawn on the bitmap saved before it (index - 1), so the
        // previous placement of the shape is dropped rather than stacked.
        if (mUserActionMode == UserActionMode.MOVE) {
            // redraw on the bitmap saved before the last shape
            baseCurrentBitmap = mDatabaseMaster.loadCurrentBitmap(mCurrentBitmapIndex - 1)
        }
        val newBitmap = Bitmap.createBitmap(baseCurrentBitmap!!.width, baseCurrentBitmap.height, Bitmap.Config.ARGB_8888)
        val newBitmapCanvas = Canvas(newBitmap)
        // The new bitmap starts fully transparent, then the base is copied onto it. The shape is
        // drawn on this copy, so baseCurrentBitmap is left as it was for a later redraw.
        newBitmapCanvas.drawARGB(0, 0, 0, 0)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        newBitmapCanvas.drawBitmap(baseCurrentBitmap, 0f, 0f, paint)
        if (mDrawShape == DrawShape.TEXT) {
            paint.style = Paint.Style.FILL
        } else {
            paint.style = Paint.Style.STROKE
        }
        val strokeWidthCoefficient: Int
        val smallerBitmapSide = min(baseCurrentBitmap.width, baseCurrentBitmap.height)
        when (mDrawLineThickness) {
            DrawLineThickness.SMALL -> strokeWidthCoefficient = 248
            DrawLineThickness.MIDDLE -> strokeWidthCoefficient = 124
            DrawLineThickness.LARGE -> strokeWidthCoefficient = 62
        }
        // The stroke scales with the smaller side. For example, a 1240 px side gives 5 px for
        // SMALL, 10 for MIDDLE and 20 for LARGE.
        var strokeWidth = smallerBitmapSide / strokeWidthCoefficient.toFloat()
        if (mDrawShape == DrawShape.TEXT) {
            // Text is filled, so its outline stroke is one fifth as wide (a 5 px stroke becomes 1
            // px).
            strokeWidth /= 5
        }
        paint.strokeWidth = strokeWidth
        paint.color = mDrawColor
        when (mDrawShape) {
            DrawShape.CIRCLE -> getKeyParametersOfCircle(mDrawPoints)?.let {
                newBitmapCanvas.drawCircle(it[0], it[1], it[2], paint)
            }
            DrawShape.RECTANGLE -> getKeyParametersOfRectangle(mDrawPoints)?.let {
                newBitmapCanvas.drawRect(
                    it[0],
                    it[1],
                    it[2],
                    it[3],
                    paint
                )
            }
            DrawShape.LINE -> {
                // Only the first and last points are used. An empty list throws here.
                val finishIndex = mDrawPoints.size - 1
                val startPoint = mDrawPoints[0]
                val lastPoint = mDrawPoints[finishIndex]
                val startX = startPoint.x.toFloat()
                val startY = startPoint.y.toFloat()
                val endX = lastPoint.x.toFloat()
                val endY = lastPoint.y.toFloat()
                newBitmapCanvas.drawLine(startX, startY, endX, endY, paint)
            }
            DrawShape.CUSTOM_LINE -> {
                // Joins each pair of neighbouring points. Fewer than two points draws nothing.
                for (i in 1 until mDrawPoints.size) {
                    val firstPoint = mDrawPoints[i - 1]
                    val secondPoint = mDrawPoints[i]
                    val firstX = firstPoint.x.toFloat()
                    val firstY = firstPoint.y.toFloat()
                    val secondX = secondPoint.x.toFloat()
                    val secondY = secondPoint.y.toFloat()
                    newBitmapCanvas.drawLine(firstX, firstY, secondX, secondY, paint)
                }
            }
            DrawShape.ARROW -> {

                // angle between the arrow line and each arrowhead side
                val degreeRad: Double = 0.5233334f.toDouble()
                val finishIndex = mDrawPoints.size - 1
                val firstPoint = mDrawPoints[0]
                val secondPoint = mDrawPoints[finishIndex]
                val firstX = firstPoint.x.toFloat()
                val firstY = firstPoint.y.toFloat()
                val secondX = secondPoint.x.toFloat()
                val secondY = secondPoint.y.toFloat()

                newBitmapCanvas.drawLine(firstX, firstY, secondX, secondY, paint)

                // Each head side is 4 strokes divided by cos(~30°), about 4.62 strokes. A 10 px
                // stroke gives a side of about 46 px.
                val arrowHeight = 4 * strokeWidth / cos(degreeRad).toFloat()
                // The Y difference is reversed because bitmap Y grows downward, while the angle is
                // measured counterclockwise. A vertical line divides by zero and atan gives ±pi/2.
                val radianAngle =
                    atan((firstY - secondY).toDouble() / (secondX - firstX).toDouble()).toFloat()
                var startAngle: Float =
                    radianAngle //Counterclockwise from the positive side of the X axis
                // atan only returns -pi/2..pi/2, so arrows pointing left are turned by about pi.
                if (firstX > secondX) {
                    startAngle += 3.14f
                }
                // The head sides point back from the tip: the reverse direction, turned by
                // ±degreeRad.
                val reverseAngle = (3.14f + startAngle).toDouble()
                val ArrowFirstPointStartX = reverseAngle - degreeRad
                val ArrowFirstPointFinishX = secondX + cos(ArrowFirstPointStartX).toFloat() * arrowHeight
                val ArrowFirstPointFinishY = secondY - sin(ArrowFirstPointStartX).toFloat() * arrowHeight
                newBitmapCanvas.drawLine(
                    secondX,
                    secondY,
                    ArrowFirstPointFinishX,
                    ArrowFirstPointFinishY,
                    paint
                )
                val ArrowSecondPointFinishArc = reverseAngle + degreeRad
                val ArrowSecondPointFinishX =
                    secondX + cos(ArrowSecondPointFinishArc).toFloat() * arrowHeight
                val ArrowSecondPointFinishY =
                    secondY - arrowHeight * sin(ArrowSecondPointFinishArc).toFloat()
                newBitmapCanvas.drawLine(
                    secondX,
                    secondY,
                    ArrowSecondPointFinishX,
                    ArrowSecondPointFinishY,
                    paint
                )
                // A small filled polygon at the tip, each side half the stroke width. 1.57 and
                // 4.71 approximate pi/2 and 3pi/2.
                val path = Path()
                val tempArc = (1.57f + startAngle).toDouble()
                val f = strokeWidth / 2
                val ArrowThirdX = secondX + f * cos(tempArc - degreeRad).toFloat()
                val ArrowThirdY = secondY - f * sin(tempArc - degreeRad).toFloat()
                val ArrowForthX = ArrowThirdX + f * cos(startAngle.toDouble() - 2 * degreeRad).toFloat()
                val ArrowForthY = ArrowThirdY - f * sin(startAngle.toDouble() - 2 * degreeRad).toFloat()
                val ArrowFifthX = ArrowForthX + f * cos((4.71f + startAngle).toDouble() - degreeRad).toFloat()
                val ArrowFifthY =
                    ArrowForthY - f * sin((4.71f + startAngle).toDouble() - degreeRad).toFloat()

                path.moveTo(secondX, secondY) // Your starting point
                path.lineTo(ArrowThirdX, ArrowThirdY)
                path.lineTo(ArrowForthX, ArrowForthY)
                path.lineTo(ArrowFifthX, ArrowFifthY)
                path.lineTo(secondX, secondY)
                path.close()

                val paintArrow = Paint(Paint.ANTI_ALIAS_FLAG)
                paintArrow.style =
                    Paint.Style.FILL_AND_STROKE
                paintArrow.color = mDrawColor
                newBitmapCanvas.drawPath(path, paintArrow)
            }
            DrawShape.TEXT -> getKeyParametersOfRectangle(mDrawPoints)?.let {
                // it[0..3] are used as left, top, right, bottom, as in drawRect above. The text
                // height equals the rectangle height, and the baseline sits at its vertical
                // middle.
                paint.textSize =
                    it[3] - it[1]
                val y = (it[1] + it[3]) / 2f
                newBitmapCanvas.drawText(mText, it[0], y, paint)
            }
        }
        // A first draw moves to the next index and switches to MOVE. A later MOVE redraw reuses
        // that index and overwrites it.
        if (mUserActionMode == UserActionMode.DRAW) {
            mCurrentBitmapIndex++
            mUserActionMode = UserActionMode.MOVE
            mBaseResizedBitmap =
                mResizedBitmap
        } else {
            // After a MOVE redraw the shape is final, so the points are cleared for the next
            // shape.
            mUserActionMode = UserActionMode.DRAW
            mDrawPoints = ArrayList()
        }
        mCurrentBitmap = newBitmap
        mResizedBitmap = BitmapUtil.resizeBitmap(newBitmap, mScreenWidth)
        mDatabaseMaster.saveCurrentBitmap(mCurrentBitmap, mCurrentBitmapIndex)
        mAsyncTaskIsRunning = false
        withContext(Dispatchers.Main) {
            finishDrawingOnMainThread(showDialogPleaseWait, this@MainActivity)
        }
    }
}
