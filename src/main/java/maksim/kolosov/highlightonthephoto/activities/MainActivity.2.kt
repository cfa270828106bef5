package maksim.kolosov.highlightonthephoto.activities

import android.graphics.Bitmap
import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import maksim.kolosov.highlightonthephoto.R
import maksim.kolosov.highlightonthephoto.enums.DrawShape
import maksim.kolosov.highlightonthephoto.enums.JointType
import maksim.kolosov.highlightonthephoto.enums.UserActionMode
import kotlin.math.sqrt

class MainActivity : AppCompatActivity() {

    private lateinit var mDrawShape: DrawShape
    private lateinit var mUserActionMode: UserActionMode
    private var mCurrentBitmap: Bitmap? = null
    // Current bitmap index in cache (depends on the size of cache)
    private var mCurrentBitmapIndex = 0
    /**
     * The finger-down position is stored in bitmap pixels, the same space as the points.
     */
    private var mXfingerDown = 0
    private var mYfingerDown = 0
    private lateinit var mJointType: JointType
    // List of points for drawing
    private lateinit var mDrawPoints: MutableList<Point>
    // mDrawPoints when finger was down
    private lateinit var mDrawPointsWhenFingerDown: List<Point>
    // Indicate if last AsyncTask is running
    private var mAsyncTaskIsRunning = false
    // Background used in UI. Day-white background, night-primary color
    private var mDayUIBackground = false
    private var mCurrentBitmapWidth = 0



    /**
     * The casts throw if an id is not in the current layout, so this must run after the content
     * view is set.
     */
    private fun findViews() {
        mMainLayout = findViewById(R.id.mainLayout) as LinearLayout
        mColorLayout = findViewById(R.id.colorLayout) as LinearLayout
        mRegLayout = findViewById(R.id.regLayout) as LinearLayout
        mImageView = findViewById(R.id.imageView) as ImageView
        mImageView2 = findViewById(R.id.imageView2) as ImageView
        mImageView3 = findViewById(R.id.imageView3) as ImageView
        mImageView4 = findViewById(R.id.imageView4) as ImageView
        mImageView5 = findViewById(R.id.imageView5) as ImageView
        mImageView6 = findViewById(R.id.imageView6) as ImageView
        mImageView7 = findViewById(R.id.imageView7) as ImageView
        mImageView8 = findViewById(R.id.imageView8) as ImageView
        mImageView9 = findViewById(R.id.imageView9) as ImageView
        mImageView10 = findViewById(R.id.imageView10) as ImageView
        mImageView11 = findViewById(R.id.imageView11) as ImageView
        mImageView12 = findViewById(R.id.imageView12) as ImageView
        mImageView13 = findViewById(R.id.imageView13) as ImageView

        mTextView = findViewById(R.id.textView) as TextView
        mTextView2 = findViewById(R.id.textView2) as TextView
        mTextView3 = findViewById(R.id.textView3) as TextView

    }

    private fun setViewsListeners() {
        mImageView.setOnTouchListener { v, event ->
            val xButton = event.x
            val yButton = event.y
            // Touch coordinates are in view pixels, but the points are in bitmap pixels. The same
            // width ratio scales both axes, so the bitmap is taken to be shown at one uniform
            // scale. For example, a bitmap 2000 wide in a view 1000 wide gives a scale of 2, and a
            // touch at (150, 300) becomes (300, 600).
            val xScale = mCurrentBitmapWidth.toFloat() / mImageView.width
            val x = (xButton * xScale).toInt()
            val y = (yButton * xScale).toInt()
            val point = Point(x, y)
            // In DRAW mode, every event adds a point: down, each move and up.
            if (mUserActionMode == UserActionMode.DRAW) {
                mDrawPoints.add(point)
            }
            // Handle finger down and up
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mXfingerDown = x
                    mYfingerDown = y
                    // This copies the list reference, not the points. In MOVE mode mDrawPoints is
                    // later replaced by a new list, so this keeps the shape as it was at finger
                    // down.
                    mDrawPointsWhenFingerDown = mDrawPoints
                    // Set joint type when finger pressed down
                    if (mUserActionMode == UserActionMode.MOVE) {
                        setJointType()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (mUserActionMode == UserActionMode.DRAW) {
                        // At least two points are needed to draw line
                        if (mDrawPoints.size > 1) {
                            // finishDrawing runs on a background dispatcher so the touch handler
                            // returns at once.
                            CoroutineScope(Dispatchers.Default).launch {
                                finishDrawing(this@MainActivity)
                            }
                        } else {
                            mDrawPoints = ArrayList()
                            Toast.makeText(
                                mContext,
                                mContext.getString(R.string.please_try_again),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
            // This runs for every touch event, including ACTION_DOWN, where the offset is zero.
            // The shape is always rebuilt from the finger-down shape plus the total offset, not
            // added up event by event. Events that arrive while mAsyncTaskIsRunning is set are not
            // applied.
            if (!mAsyncTaskIsRunning && mUserActionMode == UserActionMode.MOVE) {
                val xFingerMove = x - mXfingerDown
                val yFingerMove = y - mYfingerDown
                // Set new points shifted by finger move coordinates
                // New move has new coordinates
                mDrawPoints = ArrayList()
                // y-axis directed down in Android coordinate system
                val rectangleParams = getKeyParametersOfRectangle(mDrawPointsWhenFingerDown)!!
                val left = rectangleParams[0]
                val top = rectangleParams[1]
                val right = rectangleParams[2]
                val bottom = rectangleParams[3]
                when (mJointType) {
                    // point1 is the left-top corner and point2 the right-bottom corner. Each joint
                    // shifts only the edges it touches. For example, with left 100 and a finger
                    // move of +20, the left edge goes to 120.
                    JointType.RectangleLeft -> {
                        val point1 = Point((left + xFingerMove).toInt(), top.toInt())
                        val point2 = Point(right.toInt(), bottom.toInt())
                        mDrawPoints.add(point1)
                        mDrawPoints.add(point2)
                    }
                    JointType.RectangleTop -> {
                        val point1 = Point(left.toInt(), (top + yFingerMove).toInt())
                        val point2 = Point(right.toInt(), bottom.toInt())
                        mDrawPoints.add(point1)
                        mDrawPoints.add(point2)
                    }
                    JointType.RectangleRight -> {
                        val point1 = Point(left.toInt(), top.toInt())
                        val point2 = Point((right + xFingerMove).toInt(), bottom.toInt())
                        mDrawPoints.add(point1)
                        mDrawPoints.add(point2)
                    }
                    JointType.RectangleBottom -> {
                        val point1 = Point(left.toInt(), top.toInt())
                        val point2 = Point(right.toInt(), (bottom + yFingerMove).toInt())
                        mDrawPoints.add(point1)
                        mDrawPoints.add(point2)
                    }
                    JointType.RectangleLeftTop -> {
                        val point1 = Point((left + xFingerMove).toInt(), (top + yFingerMove).toInt())
                        val point2 = Point(right.toInt(), bottom.toInt())
                        mDrawPoints.add(point1)
                        mDrawPoints.add(point2)
                    }
                    // The right-top joint moves the top of point1 and the right of point2.
                    JointType.RectangleRightTop -> {
                        val point1 = Point(left.toInt(), (top + yFingerMove).toInt())
                        val point2 = Point((right + xFingerMove).toInt(), bottom.toInt())
                        mDrawPoints.add(point1)
                        mDrawPoints.add(point2)
                    }
                    JointType.RectangleRightBottom -> {
                        val point1 = Point(left.toInt(), top.toInt())
                        val point2 = Point((right + xFingerMove).toInt(), (bottom + yFingerMove).toInt())
                        mDrawPoints.add(point1)
                        mDrawPoints.add(point2)
                    }
                    JointType.RectangleLeftBottom -> {
                        val point1 = Point((left + xFingerMove).toInt(), top.toInt())
                        val point2 = Point(right.toInt(), (bottom + yFingerMove).toInt())
                        mDrawPoints.add(point1)
                        mDrawPoints.add(point2)
                    }
                    // The radius is the distance from the fixed centre to the current finger, not
                    // the finger offset. The four points are the left, top, right and bottom of
                    // the circle. For example, centre (100, 100) and finger (130, 140) give radius
                    // 50, so the points are (50, 100), (100, 50), (150, 100) and (100, 150).
                    JointType.Circle -> {
                        val circleParams = getKeyParametersOfCircle(mDrawPointsWhenFingerDown)!!
                        val centerX = circleParams[0] // xCenter
                        val centerY = circleParams[1] // yCenter
                        val dx = centerX.toDouble() - x
                        val dy = centerY.toDouble() - y
                        // Distance between circle center and finger pointer may change
                        val radius = sqrt(dx * dx + dy * dy).toFloat()
                        val point1 = Point((centerX - radius).toInt(), centerY.toInt())
                        val point2 = Point(centerX.toInt(), (centerY - radius).toInt())
                        val point3 = Point((centerX + radius).toInt(), centerY.toInt())
                        val point4 = Point(centerX.toInt(), (centerY + radius).toInt())
                        mDrawPoints.add(point1)
                        mDrawPoints.add(point2)
                        mDrawPoints.add(point3)
                        mDrawPoints.add(point4)
                    }
                    // With no joint, every point is translated by the same offset.
                    JointType.None -> {
                        // Entire shape must be moved
                        mDrawPointsWhenFingerDown.forEach {
                            val point1 = Point(it.x + xFingerMove, it.y + yFingerMove)
                            mDrawPoints.add(point1)
                        }
                    }
                    else -> {
                    }
                }
                // applyMove runs off the main thread, in a new coroutine for every handled touch
                // event.
                CoroutineScope(Dispatchers.Default).launch {
                    applyMove()
                }
            }
            // Returning true consumes ACTION_DOWN. Without it, the view would not receive the
            // following move and up events.
            true // touch event handled
        }
    }

    /**
     * This applies the day or night colours and icons, then sets each control's visibility from
     * the loaded picture, the picture index and the action mode.
     */
    private fun updateUIexceptPicture() {
        if (mDayUIBackground) {
            // getColor(int, Theme) exists only from API 23. Older versions use the one-argument
            // form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                mMainLayout.setBackgroundColor(resources.getColor(R.color.colorWhite, null))
                mImageView.setBackgroundColor(resources.getColor(R.color.colorWhite, null))
                mTextView.setTextColor(resources.getColor(R.color.colorPrimaryDark, null))
                mTextView2.setTextColor(resources.getColor(R.color.colorPrimaryDark, null))
                mTextView3.setTextColor(resources.getColor(R.color.colorPrimaryDark, null))
            } else {
                mMainLayout.setBackgroundColor(resources.getColor(R.color.colorWhite))
                mImageView.setBackgroundColor(resources.getColor(R.color.colorWhite))
                mTextView.setTextColor(resources.getColor(R.color.colorPrimaryDark))
                mTextView2.setTextColor(resources.getColor(R.color.colorPrimaryDark))
                mTextView3.setTextColor(resources.getColor(R.color.colorPrimaryDark))
            }
            // Top icons
            mImageView2.setImageResource(R.drawable.ic_baseline_send_colorprimarydark_36dp)
            mImageView3.setImageResource(R.drawable.ic_baseline_add_photo_alternate_colorprimarydark_36dp)
            mImageView4.setImageResource(R.drawable.ic_info_colorprimarydark_36dp)
            mImageView5.setImageResource(R.drawable.ic_wb_sunny_orangelight_36dp)
            mImageView6.setImageResource(R.drawable.ic_keyboard_return_colorprimarydark_36dp)
            // mRegLayout icons
            mImageView9.setImageResource(R.drawable.ic_baseline_check_colorprimarydark_36dp)
            mImageView10.setImageResource(R.drawable.ic_baseline_arrow_left_colorprimarydark_36dp)
            mImageView11.setImageResource(R.drawable.ic_baseline_arrow_right_colorprimarydark_36dp)
            mImageView12.setImageResource(R.drawable.ic_baseline_arrow_drop_up_colorprimarydark_36dp)
            mImageView13.setImageResource(R.drawable.ic_baseline_arrow_drop_down_colorprimarydark_36dp)
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                mMainLayout.setBackgroundColor(resources.getColor(R.color.colorPrimary, null))
                mImageView.setBackgroundColor(resources.getColor(R.color.colorPrimary, null))
                mTextView.setTextColor(resources.getColor(R.color.colorWhite, null))
                mTextView2.setTextColor(resources.getColor(R.color.colorWhite, null))
                mTextView3.setTextColor(resources.getColor(R.color.colorWhite, null))
            } else {
                mMainLayout.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                mImageView.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                mTextView.setTextColor(resources.getColor(R.color.colorWhite))
                mTextView2.setTextColor(resources.getColor(R.color.colorWhite))
                mTextView3.setTextColor(resources.getColor(R.color.colorWhite))
            }
            // Top icons
            mImageView2.setImageResource(R.drawable.ic_baseline_send_white_36dp)
            mImageView3.setImageResource(R.drawable.ic_baseline_add_photo_alternate_white_36dp)
            mImageView4.setImageResource(R.drawable.ic_info_white_36dp)
            mImageView5.setImageResource(R.drawable.ic_brightness_3_orangelight_36dp)
            mImageView6.setImageResource(R.drawable.ic_keyboard_return_white_36dp)
            // mRegLayout icons
            mImageView9.setImageResource(R.drawable.ic_baseline_check_white_36dp)
            mImageView10.setImageResource(R.drawable.ic_baseline_arrow_left_white_36dp)
            mImageView11.setImageResource(R.drawable.ic_baseline_arrow_right_white_36dp)
            mImageView12.setImageResource(R.drawable.ic_baseline_arrow_drop_up_white_36dp)
            mImageView13.setImageResource(R.drawable.ic_baseline_arrow_drop_down_white_36dp)
        }

        if (mCurrentBitmap != null) { // some photo was already loaded
            mTextView.visibility = View.VISIBLE
            // An index above zero means an earlier picture exists, so the send and return icons
            // can apply.
            if (mCurrentBitmapIndex > 0) { // more than 1 picture
                if (mUserActionMode == UserActionMode.DRAW) {
                    mImageView2.visibility = View.VISIBLE
                } else {
                    // Do not show top icon with photo when move picture mode active
                    mImageView2.visibility = View.INVISIBLE
                }
                mImageView6.visibility = View.VISIBLE
            } else { // 1 picture only does not have previous one
                mImageView2.visibility = View.INVISIBLE
                mImageView6.visibility = View.INVISIBLE
            }
            if (mUserActionMode == UserActionMode.DRAW) {
                mImageView7.visibility = View.VISIBLE
                mImageView8.visibility = View.VISIBLE
                // GONE frees layout space, while INVISIBLE keeps it. Mixing the two keeps the
                // other controls from shifting between modes.
                mImageView9.visibility = View.GONE
                mColorLayout.visibility = View.VISIBLE
                mRegLayout.visibility = View.GONE
            } else {
                mImageView7.visibility = View.INVISIBLE
                mImageView8.visibility = View.GONE
                mImageView9.visibility = View.VISIBLE
                mColorLayout.visibility = View.INVISIBLE
                mRegLayout.visibility = View.VISIBLE
                // A custom line has no size labels to show while moving.
                if (mDrawShape == DrawShape.CUSTOM_LINE) { // labels must disappear
                    mTextView2.visibility = View.INVISIBLE
                    mTextView3.visibility = View.INVISIBLE
                } else {
                    mTextView2.visibility = View.VISIBLE
                    mTextView3.visibility = View.VISIBLE
                }
            }
        } else { // photo was not loaded
            // With no picture loaded, all editing controls are hidden.
            mTextView.visibility = View.INVISIBLE
            mImageView7.visibility = View.INVISIBLE
            mImageView8.visibility = View.INVISIBLE
            mImageView9.visibility = View.GONE
            mColorLayout.visibility = View.INVISIBLE
            mImageView2.visibility = View.INVISIBLE
            mImageView6.visibility = View.INVISIBLE
            mRegLayout.visibility = View.GONE
        }
        // The shape, colour, thickness and instruction views are refreshed last, after visibility
        // is settled.
        updateDrawShapeUI()
        updateDrawColorUI()
        updateDrawLineThicknessUI()
        updateInstructionLabelUI()
    }

}
