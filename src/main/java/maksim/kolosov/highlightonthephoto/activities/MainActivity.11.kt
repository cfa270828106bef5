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

    private lateinit var mDatabaseMaster: DatabaseMaster

    var mAsyncTaskIsRunning = false

    private var mCurrentBitmap: Bitmap? = null

    private var mBaseResizedBitmap: Bitmap? = null

    lateinit var mResizedBitmap: Bitmap
    var mCurrentBitmapHeight = 0
    var mCurrentBitmapWidth = 0

    private var mCurrentBitmapIndex = 0

    private var mDrawColor = Int.MAX_VALUE

    var mDrawPoints: MutableList<Point> = mutableListOf()
    lateinit var mUserActionMode: UserActionMode

    private var mText: String = ""

    private var mScreenWidth = 0
    private var mDrawShape: DrawShape = DrawShape.CIRCLE
    private var mDrawLineThickness: DrawLineThickness = DrawLineThickness.MIDDLE

    private lateinit var mAlertDialog: AlertDialog

    /**
     * Draws the current shape or text onto a copy of the base resized bitmap and shows the result.
     */
    suspend fun asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView() {
        // Marks the redraw as in progress. It is cleared on the main thread only after
        // mResizedBitmap has been replaced.
        mAsyncTaskIsRunning = true

        val baseResizedBitmap = mBaseResizedBitmap
        // mDrawPoints are in current-bitmap coordinates. Dividing by this ratio maps them onto the
        // base resized bitmap: width 3000 over base width 1000 gives ratio 3, so (1500, 600)
        // becomes (500, 200).
        val ratioOfBaseResizedAndResized =
            mCurrentBitmapWidth.toFloat() / baseResizedBitmap!!.width.toFloat()
        val newDrawPoints = mutableListOf<Point>()
        for (item in mDrawPoints)
            newDrawPoints.add(
                Point(
                    (item.x / ratioOfBaseResizedAndResized).toInt(),
                    (item.y / ratioOfBaseResizedAndResized).toInt()
                )
            )

        // The result goes into a fresh bitmap and the base is only read. Each call therefore
        // starts from the undrawn base and shows just the current shape.
        val resultBitmap = Bitmap.createBitmap(
            baseResizedBitmap.width,
            baseResizedBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(resultBitmap)

        canvas.drawARGB(0, 0, 0, 0)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawBitmap(baseResizedBitmap, 0f, 0f, paint)

        if (mDrawShape == DrawShape.TEXT) paint.style = Paint.Style.FILL
        else paint.style = Paint.Style.STROKE
        // Thickness scales with the shorter side of the base. For 1000x744 the shorter side is
        // 744, giving 3, 6 or 12 px for SMALL, MIDDLE and LARGE.
        val strokeWidth =
            when (mDrawLineThickness) {
                DrawLineThickness.SMALL -> min(baseResizedBitmap.width, baseResizedBitmap.height)
                    .toFloat() / 248f
                DrawLineThickness.MIDDLE -> min(baseResizedBitmap.width, baseResizedBitmap.height)
                    .toFloat() / 124f
                DrawLineThickness.LARGE -> min(baseResizedBitmap.width, baseResizedBitmap.height)
                    .toFloat() / 62f
            }

        // Text is filled, so it gets a fifth of the stroke width, for example 1.2 px instead of 6.
        val strokeWidth2 = if (mDrawShape == DrawShape.TEXT) (strokeWidth / 5f) else strokeWidth

        paint.strokeWidth = strokeWidth2

        paint.color = mDrawColor

        when (mDrawShape) {
            DrawShape.CIRCLE -> {
                val rectangle = getKeyParametersOfCircle(newDrawPoints)
                if (rectangle != null) {
                    val x = rectangle[0]
                    val y = rectangle[1]
                    val rr = rectangle[2]

                    canvas.drawCircle(x, y, rr, paint)
                }
            }
            DrawShape.RECTANGLE -> {
                val rectangle = getKeyParametersOfRectangle(newDrawPoints)
                if (rectangle != null) {
                    val x1 = rectangle[0]
                    val y1 = rectangle[1]
                    val x2 = rectangle[2]
                    val y2 = rectangle[3]

                    canvas.drawRect(x1, y1, x2, y2, paint)
                }
            }
            DrawShape.LINE -> {
                // At least one point is required here. With a single point, start and end
                // coincide.
                val last = newDrawPoints.size - 1

                val a1 = newDrawPoints[0]
                val a2 = newDrawPoints[last]

                val x1 = a1.x.toFloat()
                val y1 = a1.y.toFloat()
                val x2 = a2.x.toFloat()
                val y2 = a2.y.toFloat()

                canvas.drawLine(x1, y1, x2, y2, paint)
            }
            DrawShape.CUSTOM_LINE -> {
                // Each consecutive pair of points is joined. Fewer than two points draws nothing.
                for (i in 1 until newDrawPoints.size) {
                    val a1 = newDrawPoints[i - 1]
                    val a2 = newDrawPoints[i]

                    val x1 = a1.x.toFloat()
                    val y1 = a1.y.toFloat()
                    val x2 = a2.x.toFloat()
                    val y2 = a2.y.toFloat()

                    canvas.drawLine(x1, y1, x2, y2, paint)
                }
            }
            DrawShape.ARROW -> {
                // the line itself, then two head strokes from its end, then a small filled tip
                val last = newDrawPoints.size - 1

                val a1 = newDrawPoints[0]
                val a2 = newDrawPoints[last]

                val x1 = a1.x.toFloat()
                val y1 = a1.y.toFloat()
                val x2 = a2.x.toFloat()
                val y2 = a2.y.toFloat()

                canvas.drawLine(x1, y1, x2, y2, paint)

                val pi = 3.14f / 6f // angle of the head strokes to the line, about 30 degrees
                val headPartLine =
                    4f * strokeWidth / cos(pi)

                // Screen y grows downward, so y1 - y2 makes the angle counterclockwise from the
                // horizontal, as in standard math axes.
                val denominator = (y1 - y2).toDouble()
                val numerator = (x2 - x1).toDouble()

                // If x1 equals x2, the division gives an infinity and atan returns about ±pi/2, so
                // vertical lines still get an angle.
                var angleBetweenHorizonAndLineOfCentersDegree = atan(denominator / numerator)
                    .toFloat()

                // atan only covers -pi/2..pi/2, so a leftward line is turned by pi into the
                // correct half-plane.
                if (x1 > x2)
                    angleBetweenHorizonAndLineOfCentersDegree += 3.14f

                // Points from the tip back along the line. The two head strokes are spread by ±30
                // degrees around this direction.
                val pi2 = (angleBetweenHorizonAndLineOfCentersDegree + 3.14f).toDouble()

                // the two strokes of the arrow head
                val houseLineAt0x = x2
                val houseLineAt0y = y2
                val houseLineAt1x =
                    x2 + cos(pi2 - pi).toFloat() * headPartLine
                // Sine is subtracted because the y axis points down.
                val houseLineAt1y = y2 - sin(pi2 - pi).toFloat() * headPartLine
                val houseLineAt2x =
                    x2 + cos(pi2 + pi).toFloat() * headPartLine
                val houseLineAt2y = y2 - sin(pi2 + pi).toFloat() * headPartLine
                canvas.drawLine(
                    houseLineAt0x,
                    houseLineAt0y,
                    houseLineAt1x,
                    houseLineAt1y,
                    paint
                )
                canvas.drawLine(houseLineAt0x, houseLineAt0y, houseLineAt2x, houseLineAt2y, paint)

                //arrow
                val path = Path()
                // The filled tip is half a stroke wide and sits at the line's end, where the wide
                // head strokes meet.
                val arrowWide = strokeWidth / 2

                // corners of the filled tip
                val arrowAt0x = x2 + cos((angleBetweenHorizonAndLineOfCentersDegree + 1.57f).toDouble() - pi).toFloat() * arrowWide
                val arrowAt0y = y2 - sin((angleBetweenHorizonAndLineOfCentersDegree + 1.57f).toDouble() - pi).toFloat() * arrowWide
                val arrowAt1x = arrowAt0x + cos(angleBetweenHorizonAndLineOfCentersDegree.toDouble() - 2.0 * pi).toFloat() * arrowWide
                val arrowAt1y = arrowAt0y - sin(angleBetweenHorizonAndLineOfCentersDegree.toDouble() - 2.0 * pi).toFloat() * arrowWide
                val arrowAt2x = arrowAt1x + cos((angleBetweenHorizonAndLineOfCentersDegree + 4.71f).toDouble() - pi).toFloat() * arrowWide
                val arrowAt2y = arrowAt1y - sin((angleBetweenHorizonAndLineOfCentersDegree + 4.71f).toDouble() - pi).toFloat() * arrowWide

                path.moveTo(x2, y2)
                path.lineTo(arrowAt0x, arrowAt0y)
                path.lineTo(arrowAt1x, arrowAt1y)
                path.lineTo(arrowAt2x, arrowAt2y)
                path.lineTo(x2, y2) //for close the path
                path.close()

                val paint2 = Paint(Paint.ANTI_ALIAS_FLAG)

                // This paint's default stroke width, not strokeWidth, applies to the tip outline.
                paint2.style = Paint.Style.FILL_AND_STROKE
                paint2.color = mDrawColor

                canvas.drawPath(path, paint2)
            }
            DrawShape.TEXT -> {
                val rectangle = getKeyParametersOfRectangle(newDrawPoints)
                if (rectangle != null) {
                    val x1 = rectangle[0]
                    val y1 = rectangle[1]
                    val y2 = rectangle[3]

                    // The text height equals the vertical span of the rectangle, with the baseline
                    // at its middle.
                    paint.textSize = y2 - y1
                    val y = (y1 + y2) / 2f
                    canvas.drawText(mText, x1, y, paint)
                }
            }
            else -> {
            }
        }

        mResizedBitmap = resultBitmap

        withContext(Dispatchers.Main) {
            mAsyncTaskIsRunning = false
            updateUI()
        }
    }

    private suspend fun asyncReturnToPreviousStep() {
        // Computed once so the dialog is dismissed only if it was shown, which keeps the lateinit
        // mAlertDialog initialized when it is read.
        val dialogPleaseWaitOn = mCurrentBitmapWidth > 1500
        withContext(Dispatchers.Main) {
            mAsyncTaskIsRunning = true

            if (dialogPleaseWaitOn) {
                val mDialogView =
                    LayoutInflater.from(mContext).inflate(R.layout.dialog_please_wait, null)
                val mBuilder: AlertDialog.Builder = AlertDialog.Builder(mContext)
                    .setView(mDialogView)
                    .setCancelable(false)
                mAlertDialog = mBuilder.create()
                mAlertDialog.show()
            }
        }


        // The current step is deleted before the index moves back, and the previous step is then
        // reloaded.
        mDatabaseMaster.deleteBitmap(mCurrentBitmapIndex)

        mCurrentBitmapIndex--
        mCurrentBitmap = mDatabaseMaster.loadCurrentBitmap(mCurrentBitmapIndex)
        mResizedBitmap = BitmapUtil.resizeBitmap(mCurrentBitmap, mScreenWidth)

        // loadCurrentBitmap must return a bitmap here, otherwise this throws.
        mCurrentBitmapWidth = mCurrentBitmap!!.width
        mCurrentBitmapHeight = mCurrentBitmap!!.height


        mUserActionMode = UserActionMode.DRAW
        // Points belong to the discarded step, so they are cleared before the next redraw maps
        // them.
        mDrawPoints = mutableListOf()

        withContext(Dispatchers.Main) {
            if (dialogPleaseWaitOn) mAlertDialog.dismiss()
            mAsyncTaskIsRunning = false
            updateUI()
        }
    }
}
