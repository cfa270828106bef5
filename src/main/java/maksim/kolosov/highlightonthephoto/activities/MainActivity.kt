/*
 * Runs the single editing screen: a picked photo is copied into numbered cached bitmaps, and
 * circles, rectangles, lines, freehand lines, arrows or text are drawn on it before the result is
 * sent or saved to the gallery. Touches on mImageView are scaled into full-resolution bitmap
 * pixels and collected in mDrawPoints. In DRAW mode they define a new shape; in MOVE mode they
 * reshape or shift the shape just drawn. MOVE previews are redrawn on the shape-free resized copy
 * in mBaseResizedBitmap, while full-resolution draws are saved under mCurrentBitmapIndex, so undo
 * only steps that index back. Heavy work runs in coroutines that set mAsyncTaskIsRunning, and
 * upload, undo, send and the arrow and size taps do nothing while it is set.
 */
package maksim.kolosov.highlightonthephoto.activities
import android.Manifest
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.component1
import androidx.core.graphics.component2
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.listeners.ColorListener
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import maksim.kolosov.highlightonthephoto.R
import maksim.kolosov.highlightonthephoto.databases.DatabaseMaster
import maksim.kolosov.highlightonthephoto.databases.DictionariesDatabaseMaster
import maksim.kolosov.highlightonthephoto.databases.RateApplicationDatabaseMaster
import maksim.kolosov.highlightonthephoto.enums.DrawLineThickness
import maksim.kolosov.highlightonthephoto.enums.DrawLineThickness.LARGE
import maksim.kolosov.highlightonthephoto.enums.DrawLineThickness.MIDDLE
import maksim.kolosov.highlightonthephoto.enums.DrawLineThickness.SMALL
import maksim.kolosov.highlightonthephoto.enums.DrawShape
import maksim.kolosov.highlightonthephoto.enums.DrawShape.ARROW
import maksim.kolosov.highlightonthephoto.enums.DrawShape.CIRCLE
import maksim.kolosov.highlightonthephoto.enums.DrawShape.CUSTOM_LINE
import maksim.kolosov.highlightonthephoto.enums.DrawShape.LINE
import maksim.kolosov.highlightonthephoto.enums.DrawShape.RECTANGLE
import maksim.kolosov.highlightonthephoto.enums.DrawShape.TEXT
import maksim.kolosov.highlightonthephoto.enums.JointType
import maksim.kolosov.highlightonthephoto.enums.UserActionMode
import maksim.kolosov.highlightonthephoto.enums.UserActionMode.DRAW
import maksim.kolosov.highlightonthephoto.models.FilesNamesDictionary
import maksim.kolosov.highlightonthephoto.models.RateApplication
import maksim.kolosov.highlightonthephoto.models.TextsDictionary
import maksim.kolosov.highlightonthephoto.utils.BitmapUtil
import maksim.kolosov.highlightonthephoto.utils.ListsAndMassivesUtil

/**
 * Keeps all editing state in fields. Coroutines launched from here read and write those fields
 * from background dispatchers and switch to Dispatchers.Main only for dialogs and view updates.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Loads and persists mRateApplication. Each button of the back-press dialog saves through it
     * before finishing.
     */
    lateinit var mRateApplicationDatabaseMaster: RateApplicationDatabaseMaster
    /**
     * Holds whether the app was rated and when to remind again. rateApplicationAndExitDialog reads
     * it to decide whether the rating dialog is shown at all.
     */
    lateinit var mRateApplication: RateApplication
    private lateinit var mDictionariesDatabaseMaster: DictionariesDatabaseMaster
    /**
     * Holds the saved texts for the TEXT shape and the latest used one. The text dialogs change it
     * and write it back through mDictionariesDatabaseMaster only when something actually changed.
     */
    private lateinit var mTextsDictionary: TextsDictionary
    /**
     * Holds the saved file names without the .jpg ending, plus the latest used name. An empty list
     * makes sendPhoto open the free-entry dialog instead of the list dialog.
     */
    private lateinit var mFilesNamesDictionary: FilesNamesDictionary

    // Text view region
    lateinit var mTextView: TextView
    lateinit var mTextView2: TextView
    lateinit var mTextView3: TextView
    /**
     * Replaced in onCreate by the display width in pixels. It is the target width passed to
     * BitmapUtil.resizeBitmap for every preview bitmap.
     */
    private var mScreenWidth: Int = 2500
    // End text view region

    lateinit var mMainLayout: LinearLayout
    /**
     * Its background shows mDrawColor. It is visible only when a photo is loaded and the mode is
     * DRAW.
     */
    lateinit var mColorLayout: LinearLayout
    /**
     * Holds the check, arrow and size controls whose icons are set in updateUIexceptPicture. It is
     * visible only in MOVE mode with a photo loaded.
     */
    lateinit var mRegLayout: LinearLayout

    // Image views region
    lateinit var mImageView: ImageView
    lateinit var mImageView2: ImageView
    lateinit var mImageView3: ImageView
    lateinit var mImageView4: ImageView
    lateinit var mImageView5: ImageView
    lateinit var mImageView6: ImageView
    lateinit var mImageView7: ImageView
    lateinit var mImageView8: ImageView
    lateinit var mImageView9: ImageView
    lateinit var mImageView10: ImageView
    lateinit var mImageView11: ImageView
    lateinit var mImageView12: ImageView
    lateinit var mImageView13: ImageView
    // End image views region

    private val mRequestPermissionCode = 1

    // Activity result stuff
    //Request code for photo upload
    private val mRequestUploadPhoto = 2
    /**
     * Index of the preselected row in the text or file-name list dialog. It is kept in step with
     * mBuffer and reset to 0 whenever one of those dialogs closes.
     */
    private var mBufferInt: Int = 0
    /**
     * The finger-down position is stored in bitmap pixels, the same space as the points.
     */
    // x position of finger, put down topLeftCorner display
    private var mXfingerDown: Int = 0
    // y position of finger, put down topLeftCorner display
    private var mYfingerDown: Int = 0
    //Current drawing color
    private var mDrawColor: Int = 0
    /**
     * Ширина настоящей картинки
     */
    //Current bitmap width in pixels
    //This variable is used to adjust the step of moving the shape
    internal var mCurrentBitmapWidth: Int = 0
    /**
     * Высота настоящей картинки
     */
    internal var mCurrentBitmapHeight: Int = 0
    /**
     * Holds the preview as it was before the current shape. It is set when a DRAW-mode full draw
     * finishes and is the base for every MOVE-mode preview, so repeated moves never stack copies
     * of the shape.
     */
    private var mBaseResizedBitmap: Bitmap? = null
    /**
     * Сжатая картинка
     */
    internal var mResizedBitmap: Bitmap? = null
    /**
     * Настоящан картинка
     */
    private var mCurrentBitmap: Bitmap? = null
    /**
     * В асинхроном таске выполнется загрузка картинки
     */
    // Indicate if last AsyncTask is running
    internal var mAsyncTaskIsRunning: Boolean = false
    // mDrawPoints when finger was down
    private var mDrawPointsWhenFingerDown = mutableListOf<Point>()
    /**
     * Список точек которые будет отрисовываться
     */
    // List of points for drawing
    internal var mDrawPoints = mutableListOf<Point>()
    /**
     * Text drawn by the TEXT shape. It starts as the R.string.text resource and is replaced by the
     * text dialogs.
     */
    private var mText = ""
    /**
     * Which part of the shape the finger grabbed. setJointType sets it on finger down in MOVE
     * mode, and every later event of that gesture reads it until the next finger down.
     */
    private var mJointType = JointType.None
    /**
     * Анимационный диалог
     */
    internal lateinit var mAlertDialog: AlertDialog


    // Upload photo stuff
    private var mFileName = ""
    /**
     * Currently highlighted entry in the text or file-name list dialog. For file names it carries
     * the .jpg ending, which is cut off with substring before the name is stored.
     */
    private var mBuffer = ""
    // Current bitmap index in cache (depends on the size of cache)
    private var mCurrentBitmapIndex: Int = 0

    // Should we use 'day' or 'night' background
    // Background used in UI. Day-white background, night-primary color
    private var mDayUIBackground: Boolean = false

    /**
     * DRAW collects points for a new shape; MOVE adjusts the shape just drawn. The full-resolution
     * draw switches between the two, and upload and undo reset it to DRAW.
     */
    internal var mUserActionMode = UserActionMode.DRAW

    //Current type of shape for drawing
    private var mDrawShape = DrawShape.CIRCLE
    //Current drawing line tickness
    private var mDrawLineThickness = DrawLineThickness.MIDDLE

    // Cached instance of The DatabaseMaster object
    private lateinit var mDatabaseMaster: DatabaseMaster
    /**
     * Same object as the activity. It is used wherever a Context is needed, including string
     * lookups from background coroutines.
     */
    val mContext: Context = this

    /**
     * False until the promo runnable has run once. The first run happens right after onCreate, so
     * no promo opens then.
     */
    private var mPromoActivityCanBeShown: Boolean = false

    /**
     * Created in onCreate. onDestroy removes all of its callbacks, which stops the repeating promo
     * runnable.
     */
    lateinit var mHandler: Handler

    /**
     * Set by onResume and cleared by onPause. The promo runnable starts an activity only while it
     * is true.
     */
    private var mActivityIsInForeground: Boolean = false

    /**
     * Order matters here. Views must be found before updateUI and the listeners use them. The
     * dictionaries and mDrawColor must be loaded before updateUI draws the labels and the color
     * bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViews()
        mDatabaseMaster = DatabaseMaster(mContext)
        mRateApplicationDatabaseMaster = RateApplicationDatabaseMaster(mContext)
        mRateApplication = mRateApplicationDatabaseMaster.loadRateApplication()
        mDictionariesDatabaseMaster = DictionariesDatabaseMaster(mContext)
        mTextsDictionary = mDictionariesDatabaseMaster.loadTextsDictionary()
        mFilesNamesDictionary = mDictionariesDatabaseMaster.loadFilesNamesDictionary()

        // Previews are resized to this width in pixels, read once during creation.
        mScreenWidth = resources.displayMetrics.widthPixels

        // getColor(id, theme) exists from API 23 (M); older versions use the deprecated
        // one-argument form. The same version split repeats in every color lookup of this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mDrawColor = mContext.resources.getColor(R.color.colorGreenDark, null)
        else
            mDrawColor = mContext.resources.getColor(R.color.colorGreenDark)

        mText = mContext.getString(R.string.text)

        updateUI()

        setViewsListeners()

        supportActionBar?.hide()


        // The no-argument Handler binds to the current thread's looper, here the main thread, so
        // the posted runnable may start activities and touch UI state.
        mHandler = Handler()
        // Periodically shows one of the promo activities, chosen at random
        mHandler.post(object : Runnable {
            // The first run happens as soon as the main looper processes the post. Each run
            // reschedules itself 50000 ms later, so a promo can appear every 50 seconds, but only
            // while the activity is in the foreground.
            override fun run() {
                // nextInt(4) yields 0 to 3. Values 1, 2 and 3 pick their promo, and 0 falls to the
                // else branch, so each of the four promos has the same chance.
                val r = Random().nextInt(4)

                if (mActivityIsInForeground) {
                    if (mPromoActivityCanBeShown) {
                        when(r){
                            1 -> startActivity(Intent(applicationContext, PhotoReportPromoActivity::class.java))
                            2 -> startActivity(Intent(applicationContext, RoundPicturePromoActivity::class.java))
                            3 -> startActivity(Intent(applicationContext, WebsitePromoActivity::class.java))
                            else -> {
                                startActivity(Intent(applicationContext, ChessPromoActivity::class.java))
                            }
                        }
                    }
                }

                // Flipped after the first run's check, so the earliest possible promo comes on the
                // second run, 50 seconds in.
                if (!mPromoActivityCanBeShown) {
                    mPromoActivityCanBeShown = true
                }

                mHandler.postDelayed(this, 50000)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        mActivityIsInForeground = true
    }

    override fun onPause() {
        super.onPause()

        mActivityIsInForeground = false
    }

    /**
     * Stops the promo loop, then deletes the cached step bitmaps and the copies prepared for
     * sending, so the editing history does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        mHandler.removeCallbacksAndMessages(null);

        mDatabaseMaster.deleteAllPictures()
        mDatabaseMaster.deleteAllPicturesToSend()
    }


    /**
     * A lookup throws if an id is not in the current layout, so this must run after the content
     * view is set.
     */
    private fun findViews() {
        mMainLayout = findViewById(R.id.mainLayout)
        mColorLayout = findViewById(R.id.colorLayout)
        mRegLayout = findViewById(R.id.regLayout)
        mImageView = findViewById(R.id.imageView)
        mImageView2 = findViewById(R.id.imageView2)
        mImageView3 = findViewById(R.id.imageView3)
        mImageView4 = findViewById(R.id.imageView4)
        mImageView5 = findViewById(R.id.imageView5)
        mImageView6 = findViewById(R.id.imageView6)
        mImageView7 = findViewById(R.id.imageView7)
        mImageView8 = findViewById(R.id.imageView8)
        mImageView9 = findViewById(R.id.imageView9)
        mImageView10 = findViewById(R.id.imageView10)
        mImageView11 = findViewById(R.id.imageView11)
        mImageView12 = findViewById(R.id.imageView12)
        mImageView13 = findViewById(R.id.imageView13)

        mTextView = findViewById(R.id.textView)
        mTextView2 = findViewById(R.id.textView2)
        mTextView3 = findViewById(R.id.textView3)

    }

    /**
     * One touch listener drives both modes. It returns true so the view keeps delivering move and
     * up events after the down event.
     */
    private fun setViewsListeners() {
        mImageView.setOnTouchListener { v, event ->
            val xButton = event.x
            val yButton = event.y
            // Maps view pixels to full-resolution bitmap pixels, using the width ratio for both
            // axes. Example: bitmap width 4000 and view width 1000 give xScale 4, so a touch at
            // (250, 100) becomes (1000, 400).
            val xScale = mCurrentBitmapWidth.toFloat() / mImageView.width
            val x = (xButton * xScale).toInt()
            val y = (yButton * xScale).toInt()
            val point = Point(x, y)
            // In DRAW mode every event point is appended, whether down, move or up, so a stroke
            // becomes a polyline in bitmap coordinates.
            if (mUserActionMode == UserActionMode.DRAW) {
                mDrawPoints.add(point)
            }
            // Handle finger down and up
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mXfingerDown = x
                    mYfingerDown = y
                    // Keeps a reference, not a copy. That is enough because the MOVE branch below
                    // assigns mDrawPoints a new list on each event instead of clearing it. This
                    // reference therefore keeps the shape as it was at finger down, and every move
                    // is measured from it.
                    mDrawPointsWhenFingerDown = mDrawPoints
                    // Set joint type when finger pressed down
                    if (mUserActionMode == UserActionMode.MOVE) {
                        // The joint type is decided once per gesture from the finger-down point,
                        // so dragging past a corner later does not change what is being moved.
                        setJointType()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // distinct() compares Point values. A tap, or a stroke that never leaves one
                    // pixel, counts as one point and is rejected with a toast and a fresh empty
                    // list.
                    if (mUserActionMode == UserActionMode.DRAW) {
                        // At least two different points are needed to draw line
                        if (mDrawPoints.distinct().size > 1) {
                            // FinishDrawing is constructed with this activity and invoked on
                            // Dispatchers.Default, off the main thread.
                            CoroutineScope(Dispatchers.Default).launch {
                                FinishDrawing(this@MainActivity)()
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
            // Move handling runs for every event type, including the down event itself, where the
            // shift is zero. It is skipped while a background draw runs.
            if (!mAsyncTaskIsRunning && mUserActionMode == UserActionMode.MOVE) {
                val xFingerMove = x - mXfingerDown
                val yFingerMove = y - mYfingerDown
                // Set new points shifted by finger move coordinates
                // New move has new coordinates
                mDrawPoints = ArrayList()
                // y-axis directed down in Android coordinate system
                val rectangleParams = getKeyParametersOfRectangle(mDrawPointsWhenFingerDown)!!
                // The bounding box at finger down comes back as [left, top, right, bottom], and
                // the !! needs at least two points. Each rectangle joint case moves only the
                // grabbed edges and rebuilds the shape from two opposite corners, whose bounding
                // box is the new rectangle.
                val left = rectangleParams[0]
                val top = rectangleParams[1]
                val right = rectangleParams[2]
                val bottom = rectangleParams[3]
                // Example for RectangleRight: box 100..300 by 50..150 and a drag of +40 in x give
                // corners (100, 50) and (340, 150). Edge joints use only the x or only the y part
                // of the finger shift; corner joints use both.
                when (mJointType) {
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
                    // For a circle the center stays fixed, and the new radius is the distance from
                    // the center to the current finger, not the drag distance. Example: center
                    // (500, 500) and finger at (560, 580) give radius 100 and points (400,500),
                    // (500,400), (600,500), (500,600). Their centroid and mean distance give back
                    // exactly that circle.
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
                    // Pressing away from every joint translates all points by the same offset.
                    // This also covers LINE, ARROW and CUSTOM_LINE, because setJointType gives
                    // them None.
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
                // ApplyMove is constructed with this activity and launched on Dispatchers.Default
                // for each handled move event.
                CoroutineScope(Dispatchers.Default).launch {
                    ApplyMove(this@MainActivity)()
                }
            }
            true // touch event handled
        }
    }

    /**
     * Applies the day or night palette and then sets visibility from three inputs. The inputs are
     * whether a photo is loaded, whether mCurrentBitmapIndex is above 0, and the action mode.
     */
    private fun updateUIexceptPicture() {
        if (mDayUIBackground) {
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

        // A null mCurrentBitmap means no photo has been loaded yet. In that case the controls tied
        // to a picture are hidden.
        if (mCurrentBitmap != null) { // some photo was already loaded
            mTextView.visibility = View.VISIBLE
            // Index 0 is the uploaded photo itself, so the send and undo icons appear only after
            // at least one drawing step has been saved.
            if (mCurrentBitmapIndex > 0) { // more than 1 picture
                // mImageView2 carries the send icon. It stays hidden in MOVE mode, so sending
                // waits until the mode is back to DRAW.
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
                mImageView9.visibility = View.GONE
                mColorLayout.visibility = View.VISIBLE
                mRegLayout.visibility = View.GONE
            } else {
                mImageView7.visibility = View.INVISIBLE
                mImageView8.visibility = View.GONE
                mImageView9.visibility = View.VISIBLE
                mColorLayout.visibility = View.INVISIBLE
                mRegLayout.visibility = View.VISIBLE
                // mTextView2 and mTextView3 are hidden for CUSTOM_LINE, the shape that tapRegMinus
                // and tapRegPlus leave unchanged.
                if (mDrawShape == DrawShape.CUSTOM_LINE) { // labels must disappear
                    mTextView2.visibility = View.INVISIBLE
                    mTextView3.visibility = View.INVISIBLE
                } else {
                    mTextView2.visibility = View.VISIBLE
                    mTextView3.visibility = View.VISIBLE
                }
            }
        } else { // photo was not loaded
            mTextView.visibility = View.INVISIBLE
            mImageView7.visibility = View.INVISIBLE
            mImageView8.visibility = View.INVISIBLE
            mImageView9.visibility = View.GONE
            mColorLayout.visibility = View.INVISIBLE
            mImageView2.visibility = View.INVISIBLE
            mImageView6.visibility = View.INVISIBLE
            mRegLayout.visibility = View.GONE
        }
        // updateInstructionLabelUI runs after updateDrawShapeUI and overwrites mTextView, so in
        // MOVE mode the adjust instructions replace the shape instructions.
        updateDrawShapeUI()
        updateDrawColorUI()
        updateDrawLineThicknessUI()
        updateInstructionLabelUI()
    }

    /**
     * Touches views, so it must run on the main thread. Background coroutines call it inside
     * withContext(Dispatchers.Main).
     */
    internal fun updateUI() {
        updateUIexceptPicture()
        updatePictureUI()
    }

    //The method update picture
    private fun updatePictureUI() {
        if (mDayUIBackground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mImageView.setBackgroundColor(resources
                        .getColor(R.color.colorWhite, null))
            } else {
                mImageView.setBackgroundColor(resources.getColor(R.color.colorWhite))
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mImageView.setBackgroundColor(resources
                        .getColor(R.color.colorPrimary, null))
            } else {
                mImageView.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            }
        }

        // Before any upload mResizedBitmap is null, and passing null leaves the image view without
        // a picture.
        mImageView.setImageBitmap(mResizedBitmap)
    }

    //The method update shape UI
    private fun updateDrawShapeUI() {
        // Sets the shape icon and the DRAW-mode instruction. For TEXT the current mText is
        // appended in quotes, so the user sees which text will be drawn.
        when (mDrawShape) {
            CIRCLE -> {
                mImageView7.setImageResource(R.drawable.circle)
                mTextView.text = mContext
                        .getString(R.string.draw_a_contour_with_your_finger_on_the_photo_to_draw_a_circle)
            }
            RECTANGLE -> {
                mImageView7.setImageResource(R.drawable.rectangle)
                mTextView.text = mContext
                        .getString(R.string.draw_a_contour_with_your_finger_on_the_photo_to_draw_a_rectangle)
            }
            LINE -> {
                mImageView7.setImageResource(R.drawable.line)
                mTextView.text = mContext
                        .getString(R.string.swipe_your_finger_across_the_photo_to_draw_a_straight_line)
            }
            CUSTOM_LINE -> {
                mImageView7.setImageResource(R.drawable.custom_line)
                mTextView.text = mContext
                        .getString(R.string.swipe_your_finger_across_the_photo_to_draw_a_freeform_line)
            }
            ARROW -> {
                mImageView7.setImageResource(R.drawable.arrow)
                mTextView.text = mContext
                        .getString(R.string.swipe_your_finger_across_the_photo_to_draw_an_arrow)
            }
            TEXT -> {
                mImageView7.setImageResource(R.drawable.letter_a)
                var message = mContext
                        .getString(R.string.draw_a_contour_with_your_finger_on_the_photo_to_insert_the_text)
                message += " \"" + mText + "\""

                mTextView.text = message
            }
        }
    }

    //The method update color UI
    private fun updateDrawColorUI() {
        mColorLayout.setBackgroundColor(mDrawColor)
    }

    //The method update line thickness UI
    private fun updateDrawLineThicknessUI() {
        // The icon mirrors the thickness that selects the stroke divisor (248, 124 or 62) in both
        // draw methods.
        when (mDrawLineThickness) {
            SMALL -> mImageView8.setImageResource(R.drawable.thickness_small)
            MIDDLE -> mImageView8.setImageResource(R.drawable.thickness_middle)
            LARGE -> mImageView8.setImageResource(R.drawable.thickness_large)
        }
    }

    //The method update instruction label UI
    private fun updateInstructionLabelUI() {
        // The message is chosen by mode first and shape second. MOVE mode has only two messages:
        // one for TEXT and one shared by all other shapes.
        if (mUserActionMode == DRAW) {
            when(mDrawShape) {
                CIRCLE -> mTextView.text = mContext
                        .getString(R.string.draw_a_contour_with_your_finger_on_the_photo_to_draw_a_circle)
                RECTANGLE -> mTextView.text = mContext
                        .getString(R.string.draw_a_contour_with_your_finger_on_the_photo_to_draw_a_rectangle)
                LINE -> mTextView.text = mContext
                        .getString(R.string.swipe_your_finger_across_the_photo_to_draw_a_straight_line)
                CUSTOM_LINE -> mTextView.text = mContext
                        .getString(R.string.swipe_your_finger_across_the_photo_to_draw_a_freeform_line)
                ARROW -> mTextView.text = mContext
                        .getString(R.string.swipe_your_finger_across_the_photo_to_draw_an_arrow)
                TEXT -> {
                    var message = mContext
                            .getString(R.string.draw_a_contour_with_your_finger_on_the_photo_to_insert_the_text)
                    message += " \"" + mText + "\""

                    mTextView.text = message
                }
            }
        } else {
            if (mDrawShape == TEXT) {
                mTextView.text = mContext.getString(R.string.adjust_the_text_position_and_size_by_swiping_your_finger_across_the_photo_or_using_the_arrows_minus_plus)
            } else {
                mTextView.text = mContext.getString(R.string.adjust_the_shape_by_swiping_your_finger_across_the_photo_or_using_the_arrows_minus_plus)
            }
        }
    }

    //The method upload picture from gallery
    fun uploadPicture(@Suppress("UNUSED_PARAMETER") view: View) {
        // Ignored while a background task runs. The pick result arrives in onActivityResult under
        // request code mRequestUploadPhoto (2).
        if (!mAsyncTaskIsRunning) {
            val photoPickerIntent = Intent()
            photoPickerIntent.type = "image/*"
            photoPickerIntent.action = Intent.ACTION_PICK
            startActivityForResult(photoPickerIntent, mRequestUploadPhoto)
        }
    }

    //The method show app info dialog
    fun showAppInfo(@Suppress("UNUSED_PARAMETER") view: View) {
        showAppInfoDialog()
    }

    //The method change UI background
    fun changeUIBackground(@Suppress("UNUSED_PARAMETER") view: View) {
        //Change background mode
        mDayUIBackground = !mDayUIBackground

        // Only the palette flag changes; updateUI repaints everything from it, and dialogs opened
        // afterwards read the same flag.
        updateUI()
    }

    //The method return to previous step
    fun returnToPreviousStep(@Suppress("UNUSED_PARAMETER") view: View) {
        // The undo icon is visible only while mCurrentBitmapIndex is above 0 (see
        // updateUIexceptPicture). The step itself runs on Dispatchers.Default.
        if (!mAsyncTaskIsRunning) {
            CoroutineScope(Dispatchers.Default).launch {
                asyncReturnToPreviousStep()
            }
        }
    }

    //The method send edited picture
    fun sendPhoto(@Suppress("UNUSED_PARAMETER") view: View) {
        if (!mAsyncTaskIsRunning) {
            //Contains list of sended files, call the second dialog from this list
            val filesNamesList = mFilesNamesDictionary.filesNamesList

            if (filesNamesList.isNotEmpty()) {
                //Show the second file name dialog
                selectFileNameDialog()
            } else {
                //Show the first file name dialog
                enterFileNameDialog()
            }
        }
    }

    //The method select shape
    fun selectShape(@Suppress("UNUSED_PARAMETER") view: View) {
        selectShapeDialog()
    }

    //The method select color
    fun selectColor(@Suppress("UNUSED_PARAMETER") view: View) {
        selectColorDialog()
    }

    //The method select line thickness
    fun selectLineThickness(@Suppress("UNUSED_PARAMETER") view: View) {
        selectLineThicknessDialog()
    }

    //The method accept shape location
    fun acceptShapeLocation(@Suppress("UNUSED_PARAMETER") view: View) {
        // Commits the shape at full resolution. In MOVE mode the full draw repaints on the bitmap
        // saved one index earlier, overwrites the current index and switches back to DRAW.
        CoroutineScope(Dispatchers.Default).launch {
            asyncDrawOnBitmapAndLoadResizedBitmapToImageView()
        }
    }

    //The method handle the event of press back button
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back never closes the screen directly. rateApplicationAndExitDialog finishes the
        // activity either at once or from one of its buttons.
        rateApplicationAndExitDialog()
    }

    //Tap region left
    fun tapRegLeft(@Suppress("UNUSED_PARAMETER") view: View) {
        // Shifts the shape left by 1% of the full bitmap width, at least 1 pixel. Example: width
        // 4000 moves it by 40; width 80 gives 0, which is raised to 1. Points stay in
        // full-resolution coordinates, only the preview on mBaseResizedBitmap is redrawn, and
        // nothing is saved until the shape is accepted.
        if (!mAsyncTaskIsRunning) {
            //Left step will be calculated as a 1/100 width current bitmap size in pixels
            var stepSend = mCurrentBitmapWidth / 100

            //Step must be as minimun 1 pixel
            if (stepSend == 0) {
                stepSend = 1
            }

            //Copy of the shape coordinates
            val shapeCoordinatesList: MutableList<Point> = mutableListOf()

            //Copy coordinates of shape in relationship to the photo
            mDrawPoints.forEach { point -> shapeCoordinatesList.add(Point(point.x, point.y)) }

            //Change coordinates then draw shape
            mDrawPoints = mutableListOf()

            //Create new draw points (do not change the old links on them)
            shapeCoordinatesList
                    .forEach { point -> mDrawPoints.add(Point(point.x - stepSend, point.y)) }

            //Draw shape on base image and load it to resized image
            CoroutineScope(Dispatchers.Default).launch {
                asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView()
            }
        }
    }

    //Tap region right
    fun tapRegRight(@Suppress("UNUSED_PARAMETER") view: View) {
        // Same as tapRegLeft, except the step is added to x.
        if (!mAsyncTaskIsRunning) {
            //Step will be calculated as a 1/100 width current bitmap size in pixels
            var stepSend = mCurrentBitmapWidth / 100

            //Step must be as minimun 1 pixel
            if (stepSend == 0) {
                stepSend = 1
            }

            //Copy of the shape coordinates
            val shapeCoordinatesList: MutableList<Point> = mutableListOf()

            //Copy coordinates of shape in relationship to the photo
            mDrawPoints.forEach { point -> shapeCoordinatesList.add(Point(point.x, point.y)) }

            //Change coordinates then draw shape
            mDrawPoints = mutableListOf()

            //Create new draw points (do not change the old links on them)
            shapeCoordinatesList
                    .forEach { point -> mDrawPoints.add(Point(point.x + stepSend, point.y)) }

            //Draw shape on base image and load it to resized image
            CoroutineScope(Dispatchers.Default).launch {
                asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView()
            }
        }
    }

    //Tap region up
    fun tapRegUp(@Suppress("UNUSED_PARAMETER") view: View) {
        // y grows downward in Android coordinates, so subtracting the step moves the shape up.
        if (!mAsyncTaskIsRunning) {
            //Step will be calculated as a 1/100 width current bitmap size in pixels
            var stepSend = mCurrentBitmapWidth / 100

            //Step must be as minimun 1 pixel
            if (stepSend == 0) {
                stepSend = 1
            }

            //Copy of the shape coordinates
            val shapeCoordinatesList: MutableList<Point> = mutableListOf()

            //Copy coordinates of shape in relationship to the photo
            mDrawPoints.forEach { point -> shapeCoordinatesList.add(Point(point.x, point.y)) }

            //Change coordinates then draw shape
            mDrawPoints = mutableListOf()

            //Create new draw points (do not change the old links on them)
            shapeCoordinatesList
                    .forEach { point -> mDrawPoints.add(Point(point.x, point.y - stepSend)) }

            //Draw shape on base image and load it to resized image
            CoroutineScope(Dispatchers.Default).launch {
                asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView()
            }
        }
    }

    /**
     * Uses the same shift rule as the other arrows in compact form: 1% of the bitmap width, at
     * least 1 pixel, added to y.
     */
    fun tapRegDown(view: View) {
        if (mAsyncTaskIsRunning) {
            return
        }
        val shift = (mCurrentBitmapWidth / 100).let { if (it == 0) 1 else it }
        // Fresh Point objects in a fresh list leave the previous list and its points untouched for
        // anything still holding them, such as mDrawPointsWhenFingerDown.
        val shapeCoordinatesList: MutableList<Point> = mutableListOf()
        for (point in mDrawPoints) {
            shapeCoordinatesList.add(Point(point.x, point.y))
        }
        mDrawPoints = mutableListOf()
        for (currentPoint in shapeCoordinatesList) {
            val point2 = Point(currentPoint.x, currentPoint.y + shift)
            mDrawPoints.add(point2)
        }
        CoroutineScope(Dispatchers.Default).launch { asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView() }
    }

    /**
     * Shrinks the shape by up to 1% of the bitmap width (at least 2 pixels) but never below a
     * floor. The floor is 10 pixels for the short side of a rectangle or text box, and 20 for a
     * line length or circle diameter. At the floor it returns without redrawing. CUSTOM_LINE and
     * any other shape stay as they are.
     */
    fun tapRegMinus(view: View) {
        if (mAsyncTaskIsRunning) {
            return
        }
        if (mDrawShape == DrawShape.CUSTOM_LINE) {
            return
        }

        val basicStep = (mCurrentBitmapWidth / 100).let { if (it == 0) 2 else it }
        val shapeCoordinatesList: MutableList<Point> = mutableListOf()
        for (point in mDrawPoints) {
            shapeCoordinatesList.add(Point(point.x, point.y))
        }

        // Shrinks the shape symmetrically around its center, never below the minimum size.
        when (mDrawShape) {
            // The box is rebuilt from the midpoints of its four sides, each moved inward by
            // shift/2. Example: width 1000 gives basicStep 10. Box 100..300 by 50..150 has diff
            // 100 and shift min(10, 90) = 10. The new points (105,100), (200,55), (295,100) and
            // (200,145) make the box 105..295 by 55..145.
            DrawShape.RECTANGLE, DrawShape.TEXT -> {
                // Destructuring a List<Float> uses component1 to component4, which here follow the
                // order left, top, right, bottom.
                val (xMin, yMin, xMax, yMax) = getKeyParametersOfRectangle(shapeCoordinatesList)!!
                val diff = min(xMax - xMin, yMax - yMin)
                val xCenter = (xMin + xMax) / 2f
                val yCenter = (yMin + yMax) / 2f
                if (diff > 10f) {
                    // Caps the shrink so the short side stays at 10 or more. Example: with diff 14
                    // the shift is 4.
                    val shift = min(basicStep, diff.toInt() - 10)
                    mDrawPoints = mutableListOf()
                    mDrawPoints.add(Point(xMin.toInt() + shift / 2, yCenter.toInt()))
                    mDrawPoints.add(Point(xCenter.toInt(), yMin.toInt() + shift / 2))
                    mDrawPoints.add(Point(xMax.toInt() - shift / 2, yCenter.toInt()))
                    mDrawPoints.add(Point(xCenter.toInt(), yMax.toInt() - shift / 2))
                } else {
                    return
                }
            }

            // Only the first and last points count, and both ends move toward each other by
            // shift/2 along the line. Example: (0,0) to (300,400) has distance 500 and shift 10.
            // alpha = asin(0.8), so cos is 0.6 and sin is 0.8. That gives shiftX = 6/2 = 3 and
            // shiftY = 8/2 = 4, and the new ends are (3,4) and (297,396).
            DrawShape.LINE, DrawShape.ARROW -> {
                val point1 = shapeCoordinatesList[0]
                val point2 = shapeCoordinatesList[shapeCoordinatesList.size - 1]
                val distance = sqrt(
                    ((point2.x - point1.x) * (point2.x - point1.x)
                            + (point2.y - point1.y) * (point2.y - point1.y)).toDouble()
                ).toFloat()
                if (distance > 20f) {
                    val shift = min(basicStep, distance.toInt() - 20)
                    mDrawPoints = mutableListOf()
                    val shiftX: Int
                    val shiftY: Int
                    // Move both ends towards each other along the line, by quadrant of direction.
                    when {
                        // asin of the absolute y ratio gives an angle from 0 to 90 degrees. Each
                        // branch picks the signs for its direction quadrant, so both ends always
                        // move inward. Truncating to Int before halving can make the per-end move
                        // 0 for very small steps.
                        point2.x >= point1.x && point2.y >= point1.y -> {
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

            // Each of the four extreme points is pulled toward the center by shift/2, so the next
            // centroid stays put and the radius drops by about shift/2. Example: r = 50 gives
            // diameter 100 and shift min(10, 80) = 10, so the radius becomes 45.
            DrawShape.CIRCLE -> {
                val (x, y, r) = getKeyParametersOfCircle(shapeCoordinatesList)!!
                val diameter = r * 2
                if (diameter > 20f) {
                    val shift = min(basicStep, diameter.toInt() - 20)
                    mDrawPoints = mutableListOf()
                    mDrawPoints.add(Point((x - r).toInt() + shift / 2, y.toInt()))
                    mDrawPoints.add(Point(x.toInt(), (y - r).toInt() + shift / 2))
                    mDrawPoints.add(Point((x + r).toInt() - shift / 2, y.toInt()))
                    mDrawPoints.add(Point(x.toInt(), (y + r).toInt() - shift / 2))
                } else {
                    return
                }
            }

            else -> {
                return
            }
        }
        // Reached only when a branch has rebuilt mDrawPoints. Each early return leaves both the
        // shape and the preview untouched.
        CoroutineScope(Dispatchers.Default).launch { asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView() }
    }

    /**
     * Mirror of tapRegMinus with no upper limit. The shape grows by marginDrawingShape, which is
     * 1% of the bitmap width, or 2 pixels when that is 0. Identity comparison on enum constants
     * behaves like equality, since each constant is a single instance.
     */
    fun tapRegPlus(view: View) {
        if (!mAsyncTaskIsRunning && mDrawShape !== DrawShape.CUSTOM_LINE) {
            val marginDrawingShape = if (mCurrentBitmapWidth / 100 == 0) 2 else mCurrentBitmapWidth / 100
            // Copy of the list of draw points
            val copyOfListDrawPoints: MutableList<Point> = ArrayList()
            for (point in mDrawPoints) {
                copyOfListDrawPoints.add(Point(point.x, point.y))
            }
            // Each side midpoint moves outward by marginDrawingShape / 2. Example: margin 10 and
            // box 100..300 by 50..150 give (95,100), (200,45), (305,100) and (200,155).
            if (mDrawShape === DrawShape.RECTANGLE || mDrawShape === DrawShape.TEXT) {
                val (xCoordOfLeftHighCorner, yCoordOfLeftHighCorner, xCoordOfRightLowCorner, yCoordOfRightLowCorner) = getKeyParametersOfRectangle(copyOfListDrawPoints)!!
                mDrawPoints = ArrayList()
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
                // Destructuring a Point uses the androidx component1 and component2 extensions
                // imported above, which yield x and y.
                val (x, y) = copyOfListDrawPoints[0]
                val (x1, y1) = copyOfListDrawPoints[copyOfListDrawPoints.size - 1]
                val length =
                    sqrt((((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y)).toDouble())).toFloat()
                mDrawPoints = ArrayList()
                // The ends move apart along the line by half the margin each. Example: (0,0) to
                // (300,400) with margin 10 gives additionX 3 and additionY 4, so the new ends are
                // (-3,-4) and (303,404).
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
                // Extreme points move outward by margin / 2, so the recomputed radius grows by
                // about that much. Example: r 50 and margin 10 give 55.
                val (x, y, meanRadius) = getKeyParametersOfCircle(copyOfListDrawPoints)!!
                mDrawPoints = ArrayList()
                val xCoordOfLeftMiddle = (x - meanRadius).toInt() - marginDrawingShape / 2
                val yCoordOfLeftMiddle = y.toInt()
                val leftMiddle = Point(xCoordOfLeftMiddle, yCoordOfLeftMiddle)
                val xCoordOfUpMiddle = x.toInt()
                val yCoordOfUpMiddle = (y - meanRadius).toInt() - marginDrawingShape / 2
                val upperMiddle = Point(xCoordOfUpMiddle, yCoordOfUpMiddle)
                val xCoordOfRightMiddle = (x + meanRadius).toInt() + marginDrawingShape / 2
                val rightMiddle = Point(xCoordOfRightMiddle, yCoordOfLeftMiddle)
                val yCoordOfLowRightCornerMiddle =
                    (y + meanRadius).toInt() + marginDrawingShape / 2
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

    /**
     * Only request code mRequestPermissionCode (1) is handled. A granted storage permission
     * continues straight to saving (argument false) on Dispatchers.IO; a denial does nothing
     * further.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            mRequestPermissionCode -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CoroutineScope(Dispatchers.IO).launch { asyncCopyFileAndSendOrSaveOnDevice(false) }
            }
        }
    }

    /**
     * A cancelled pick is ignored. The returned Uri may be null, and asyncUploadPicture then
     * returns before showing anything.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == mRequestUploadPhoto && resultCode == Activity.RESULT_OK) {
            // Upload the picked photo
            val uri = data?.data
            CoroutineScope(Dispatchers.Default).launch { asyncUploadPicture(uri) }
        }
    }

    /**
     * Returns the axis-aligned bounding box as [left, top, right, bottom] in the points' own
     * coordinate space, or null for fewer than two points. Callers that apply !! rely on that
     * size. Example: (5,9), (2,4), (7,1) give [2, 1, 7, 9].
     */
    private fun getKeyParametersOfRectangle(drawPoints: List<Point>): List<Float>? {
        if (drawPoints.size <= 1) {
            return null
        }

        // Determine min and max using coordinates of points
        var xCoordOfLeftHighCorner = drawPoints[0].x.toFloat()
        // The first point seeds all four bounds, and every later point can only widen them.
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
     * The center is the centroid of the points, and the radius is their mean distance from it;
     * fewer than two points give null. Example: (0,50), (50,0), (100,50), (50,100) give center
     * (50,50) and radius 50. Because of this, the resize and move code rebuild circles from four
     * extreme points, which reproduce the intended circle exactly.
     */
    private fun getKeyParametersOfCircle(drawPoints: List<Point>): List<Float>? {
        if (drawPoints.size <= 1) {
            return null
        }
        val size = drawPoints.size
        var x = 0f
        var y = 0f
        var meanRadius = 0f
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
                meanRadius += sqrt((xCoord - x) * (xCoord - x) + (yCoord - y) * (yCoord - y))
            } while (++count < size)
        }
        // Dividing the summed distances by the point count gives the mean. The count is at least 2
        // here.
        meanRadius /= size.toFloat()
        return arrayListOf(x, y, meanRadius)
    }

    /**
     * Returns the center of the bounding box of mDrawPoints, not the centroid used for circles. It
     * requires at least two points because of the !!.
     */
    private fun determineCenterOfShape(): List<Float> {
        val (xCoordOfLeftHighCorner, yCoordOfLeftHighCorner, xCoordOfRightLowCorner, yCoordOfRightLowCorner) = getKeyParametersOfRectangle(
            mDrawPoints
        )!!
        val xCenter = (xCoordOfLeftHighCorner + xCoordOfRightLowCorner) / 2.0f
        val yCenter = (yCoordOfLeftHighCorner + yCoordOfRightLowCorner) / 2.0f
        return arrayListOf(xCenter, yCenter)
    }

    /**
     * This method detects joints between important
     * draw points of draw shape and position of
     * finger, put down on the display area,
     * and stores the result in [mJointType].
     * @see JointType
    */
    private fun setJointType() {
        // the tolerance is 5 percent of the bitmap width
        val jointPercentCoefficient: Float = 5.0f
        // Example: bitmap width 2000 gives a tolerance of 100 pixels. Corners are tested first,
        // within a round zone where distance may equal the tolerance. Edges are tested next,
        // within a band strictly narrower than the tolerance and strictly between the corners. The
        // first match wins, so a press near both a corner and an edge selects the corner.
        val faultTolerance: Float =
            (jointPercentCoefficient*(mCurrentBitmapWidth.toFloat()))/100.0f
        // Works on mDrawPoints, which at finger down still holds the last drawn shape. The !!
        // needs at least two points.
        if (mDrawShape == DrawShape.RECTANGLE ||
            mDrawShape == DrawShape.TEXT) {
            val coordinatesOfRectangle =
                getKeyParametersOfRectangle(mDrawPoints)!!
            val xmin: Float = coordinatesOfRectangle[0]
            val ymin: Float = coordinatesOfRectangle[1]
            val xmax: Float = coordinatesOfRectangle[2]
            val ymax: Float = coordinatesOfRectangle[3]
            mJointType =
                if (isDistanceBetweenPointsInsideTolerance(
                        mXfingerDown.toFloat(),
                        mYfingerDown.toFloat(),
                        xmin,
                        ymin,
                        faultTolerance
                    )
                ) {
                    JointType.RectangleLeftTop
                } else if (isDistanceBetweenPointsInsideTolerance(
                        mXfingerDown.toFloat(),
                        mYfingerDown.toFloat(),
                        xmax,
                        ymin,
                        faultTolerance
                    )
                ) {
                    JointType.RectangleRightTop
                } else if (isDistanceBetweenPointsInsideTolerance(
                        mXfingerDown.toFloat(),
                        mYfingerDown.toFloat(),
                        xmax,
                        ymax,
                        faultTolerance
                    )
                ) {
                    JointType.RectangleRightBottom
                } else if (isDistanceBetweenPointsInsideTolerance(
                        mXfingerDown.toFloat(),
                        mYfingerDown.toFloat(),
                        xmin,
                        ymax,
                        faultTolerance
                    )
                ) {
                    JointType.RectangleLeftBottom
                } else if (mYfingerDown > ymin && mYfingerDown < ymax && abs(
                        mXfingerDown - xmin
                    ) < faultTolerance
                ) {
                    // Example: box 100..300 by 50..150 with tolerance 20, pressed at (110, 100).
                    // No corner lies within 20, y is strictly inside, and |110 - 100| = 10 < 20,
                    // so the result is RectangleLeft.
                    JointType.RectangleLeft
                } else if (mXfingerDown > xmin && mXfingerDown < xmax && abs(
                        mYfingerDown - ymin
                    ) < faultTolerance
                ) {
                    JointType.RectangleTop
                } else if (mYfingerDown > ymin && mYfingerDown < ymax && abs(
                        mXfingerDown - xmax
                    ) < faultTolerance
                ) {
                    JointType.RectangleRight
                } else if (mXfingerDown > xmin && mXfingerDown < xmax && abs(
                        mYfingerDown - ymax
                    ) < faultTolerance
                ) {
                    JointType.RectangleBottom
                } else {
                    JointType.None
                }

        } else if (mDrawShape == DrawShape.CIRCLE) {
            // A circle grab is a ring around the circumference: |distance - radius| must be below
            // the tolerance. Example: center (500,500), radius 200 and tolerance 50. A press at
            // (500, 740) is 240 away, off by 40, so the result is Circle. A press at the center is
            // off by 200 and gives None.
            val parametersOfCircle = getKeyParametersOfCircle(mDrawPoints)!!
            val x0: Float = parametersOfCircle[0]
            val y0: Float = parametersOfCircle[1]
            val radius: Float = parametersOfCircle[2]
            val distance: Float = sqrt(
                (mXfingerDown.toDouble() - x0.toDouble()) *
                        (mXfingerDown.toDouble() - x0.toDouble()) +
                        (mYfingerDown.toDouble() - y0.toDouble()) *
                        (mYfingerDown.toDouble() - y0.toDouble())
            ).toFloat()
            mJointType = if (abs(distance - radius) < faultTolerance) {
                JointType.Circle
            } else {
                JointType.None
            }
        } else {
            // LINE, ARROW and CUSTOM_LINE have no joints, so they can only be moved as a whole.
            mJointType = JointType.None
        }
    }

    /**
     * This method shows information
     * about developer and provides
     * possibility to rate application,
     * share link of it and open other apps*/
    private fun showAppInfoDialog() {
        // Builds a cancelable dialog whose three buttons each start another activity. Rate opens
        // RateApplication.getAppLink in an ACTION_VIEW intent. Share sends
        // RateApplication.getAppFullLink as text. The neutral button opens a web page chosen by
        // the device language.
        val alertDialogBuilder: AlertDialog.Builder =
            AlertDialog.Builder(mContext)
        alertDialogBuilder.setTitle(mContext.getString(R.string.app_name))
        alertDialogBuilder.setIcon(R.mipmap.icon)
        val messageAppInfo: String =
            mContext.getString(R.string.application_version) +
                    ": 1.4.3.0\n" +
                    mContext.getString(
                        R.string.date_of_current_version
                    ) +
                    ": 03.10.2021\n" +
                    mContext.getString(
                        R.string.date_of_first_version) +
                    ": 18.10.2020\n" +
                    mContext.getString(R.string.developer_maksim_kolosov) +
                    "\n" +
                    mContext.getString(R.string.developer_address_russia_sakhalin_region_korsakov)
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.rate_application)) {
            _, _ ->
            val goToMarket = Intent(Intent.ACTION_VIEW).setData(Uri.parse(RateApplication.getAppLink()))
            startActivity(goToMarket)
        }
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.share_link)) {
                _, _ ->
            val shareSubject: String = mContext.getString(R.string.application) +
                    " \"" +
                    mContext.getString(R.string.app_name) +
                    "\""
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/*"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
            shareIntent.putExtra(Intent.EXTRA_TEXT, RateApplication.getAppFullLink())
            startActivity(shareIntent)
        }
        alertDialogBuilder.setNeutralButton(mContext.getString(R.string.other_apps)) {
                _, _ ->
            val deviceLanguageCode: String = Locale.getDefault().language
            val link: String
            // Only the language code is compared, so every Russian locale, whatever its country,
            // gets the first link.
            if (deviceLanguageCode == "ru") {
                link = "https://ru.apps-author.example/android-apps"
            } else {
                link = "https://apps-author.example/android-apps"
            }
            val goToBrowser = Intent(Intent.ACTION_VIEW).setData(Uri.parse(link))
            startActivity(goToBrowser)
        }
        alertDialogBuilder.setMessage(messageAppInfo)
        alertDialogBuilder.setCancelable(true)
        alertDialogBuilder.show()
    }

    /**
     * Shows dialog with 6 draw shapes on which
     * we can click to select draw shape to draw
     * on the photo ([android.graphics.Bitmap]) in the
     * [maksim.kolosov.highlightonthephoto.views.ImageViewCanvas]*/
    @SuppressLint("InflateParams")
    private fun selectShapeDialog() {
        // Each of the six icons dismisses the dialog and sets mDrawShape. TEXT first remembers the
        // previous shape, because the text dialogs restore it when the user cancels or enters
        // nothing.
        val dialogView: View =
            LayoutInflater.from(mContext).inflate(R.layout.dialog_select_shape, null)
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(mContext)
        builder.setView(dialogView)
        builder.setCancelable(true)
        val selectShapeDialog: AlertDialog = builder.create()
        selectShapeDialog.show()
        // The root background follows mDayUIBackground: white by day, the dark primary color by
        // night.
        val LLdialogSelectShapeRoot = dialogView.findViewById<LinearLayout>(R.id.LLdialogSelectShapeRoot)
        if (mDayUIBackground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LLdialogSelectShapeRoot.setBackgroundColor(
                    resources.getColor(
                        R.color.colorWhite,
                        null
                    )
                )
            } else {
                LLdialogSelectShapeRoot.setBackgroundColor(
                    resources.getColor(R.color.colorWhite)
                )
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LLdialogSelectShapeRoot.setBackgroundColor(
                    resources.getColor(
                        R.color.colorPrimaryDark,
                        null
                    )
                )
            } else {
                LLdialogSelectShapeRoot.setBackgroundColor(
                    resources.getColor(
                        R.color.colorPrimaryDark
                    )
                )
            }
        }
        val imageViewSelectCircle =
            dialogView.findViewById<ImageView>(R.id.imageViewSelectCircle)
        val imageViewSelectRectangle =
            dialogView.findViewById<ImageView>(R.id.imageViewSelectRectangle)
        val imageViewSelectCustomLine =
            dialogView.findViewById<ImageView>(R.id.imageViewSelectCustomLine)
        val imageViewSelectLine =
            dialogView.findViewById<ImageView>(R.id.imageViewSelectLine)
        val imageViewSelectArrow =
            dialogView.findViewById<ImageView>(R.id.imageViewSelectArrow)
        val imageViewSelectText =
            dialogView.findViewById<ImageView>(R.id.imageViewSelectText)
        imageViewSelectCircle.setOnClickListener {
            selectShapeDialog.dismiss()
            mDrawShape = DrawShape.CIRCLE
            updateDrawShapeUI()
            updateInstructionLabelUI()
        }
        imageViewSelectRectangle.setOnClickListener {
            selectShapeDialog.dismiss()
            mDrawShape = DrawShape.RECTANGLE
            updateDrawShapeUI()
            updateInstructionLabelUI()
        }
        imageViewSelectCustomLine.setOnClickListener {
            selectShapeDialog.dismiss()
            mDrawShape = DrawShape.CUSTOM_LINE
            updateDrawShapeUI()
            updateInstructionLabelUI()
        }
        imageViewSelectLine.setOnClickListener {
            selectShapeDialog.dismiss()
            mDrawShape = DrawShape.LINE
            updateDrawShapeUI()
            updateInstructionLabelUI()
        }
        imageViewSelectArrow.setOnClickListener {
            selectShapeDialog.dismiss()
            mDrawShape = DrawShape.ARROW
            updateDrawShapeUI()
            updateInstructionLabelUI()
        }
        imageViewSelectText.setOnClickListener {
            selectShapeDialog.dismiss()
            // mDrawShape is set to TEXT before any text is chosen. Every later dialog that gets
            // previousShape can put the old shape back.
            val previousShape: DrawShape = mDrawShape
            mDrawShape = DrawShape.TEXT
            // A non-empty saved list opens the pick-from-list dialog, otherwise the free-entry
            // dialog. The list dialog needs at least one entry because it may preselect
            // textsArray[0].
            if (mTextsDictionary.textsList != null && mTextsDictionary.textsList!!.size > 0) {
                selectTextAndUpdateShapeUIDialog(previousShape)
            } else {
                enterTextAndUpdateShapeUIDialog(previousShape)
            }
        }
    }

    /**
     * Shows a dialog to pick one of the saved texts,
     * to enter a new one or to remove one from the list.
     * The picked text becomes the drawing text and is
     * saved as the latest used text.*/
    private fun selectTextAndUpdateShapeUIDialog(previousShape: DrawShape) {
        // Preselects the latest used text when it is still in the list, otherwise the first entry.
        // mBuffer and mBufferInt carry the selection until a button is pressed.
        val textsArray: Array<String> =
            ListsAndMassivesUtil.convertFromListStringToStringMassiv(
                mTextsDictionary.textsList
            )
        mBuffer = mTextsDictionary.latestUsedText
        // contains and indexOf use string equality. A latest text that was removed from the list
        // therefore falls back to the first row.
        if (textsArray.contains(mBuffer)) {
            mBufferInt = textsArray.indexOf(mBuffer)
        } else {
            mBufferInt = 0
            mBuffer = textsArray[mBufferInt]
        }
        val alertDialogBuilder: AlertDialog.Builder =
            AlertDialog.Builder(mContext)
        alertDialogBuilder.setTitle(mContext.getString(R.string.text) + ":")
        // Apply commits the buffered text. The dictionary is saved only when the latest used text
        // really changes. mDrawShape is already TEXT, set by the caller.
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.apply)) {
            _, _ ->
            mText = mBuffer
            mBuffer = ""
            mBufferInt = 0
            if (!mText.equals(mTextsDictionary.latestUsedText)) {
                mTextsDictionary.latestUsedText = mText
                mDictionariesDatabaseMaster.saveTextsDictionary(mTextsDictionary)
            }
            updateDrawShapeUI()
            updateInstructionLabelUI()
        }
        // Switches to free entry and passes previousShape on, so a cancel in that dialog still
        // restores the old shape.
        alertDialogBuilder.setNeutralButton(mContext.getString(R.string.enter_text)) {
            _, _ ->
            mBuffer = ""
            mBufferInt = 0
            enterTextAndUpdateShapeUIDialog(previousShape)
        }
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.remove_from_the_list)) {
                dialog,
                which
            ->
            selectTextAndUpdateShapeUIDialogRemoveClicked(
                previousShape,
                dialog,
                which
            )
        }
        // Row taps only update the buffer; nothing is applied until Apply is pressed.
        alertDialogBuilder.setSingleChoiceItems(
            textsArray,
            mBufferInt
        ) {
                dialog,
                item
            ->
            selectTextAndUpdateShapeUIDialogItemClicked(textsArray, dialog, item)
        }
        alertDialogBuilder.setCancelable(true)
        // Cancelling clears the buffer and reverts mDrawShape to previousShape, so no TEXT shape
        // is left without a chosen text.
        alertDialogBuilder.setOnCancelListener {
                dialog
            ->
            selectTextAndUpdateShapeUIDialogCancelled(previousShape, dialog)
        }
        alertDialogBuilder.show()
    }


    /**
     * Check a user whether s/he wants to delete a text or no.
     */
    private
    /**
     * Removes the highlighted text from the saved list and persists it. It then reopens the list
     * dialog when entries remain, or the free-entry dialog when the list is empty, so the list
     * dialog never opens on an empty list.
     */
    fun selectTextAndUpdateShapeUIDialogRemoveClicked(
        previousShape: DrawShape,
        di: DialogInterface,
        i: Int
    )
    {
        //Delete the text from a texts list (dictionary).
        mTextsDictionary.textsList.remove(mBuffer)

        //Update the database.
        mDictionariesDatabaseMaster.saveTextsDictionary(mTextsDictionary)

        //Nullify buffered values.
        mBuffer = ""
        mBufferInt = 0

        di.dismiss()

        //For a new list of texts. If it contains texts, deletion of which is not pointless.
        if (mTextsDictionary.textsList.size > 0)
        {
            selectTextAndUpdateShapeUIDialog(previousShape)
        }
        else {
            enterTextAndUpdateShapeUIDialog(previousShape)
        }
    }

    /**
     * Buffer the text that has been selected by a user and its number. Called by any click on the list's items:
     * hence, the AlertDialog.Builder.setSingleChoiceItems holds the 'which' parameter.
     */
    private
    /**
     * Only buffers the tapped row and its index; the dialog stays open.
     */
    fun selectTextAndUpdateShapeUIDialogItemClicked(
        choices: Array<String>,
        di: DialogInterface,
        item: Int
    )
    {
        //make the buffered values for the text and its number to be selected.
        mBuffer = choices[item]
        mBufferInt = item
    }


    /**
     * Reset buffered values and the shape selected: the user has decided not to return to selecting a new text.
     * The value that was for the variable 'draw shape' earlier is to be returned.
     */
    private
    /**
     * Restores the shape that was active before TEXT was picked and clears both buffers.
     */
    fun selectTextAndUpdateShapeUIDialogCancelled(previousShape: DrawShape, di: DialogInterface)
    {

        //Nullify buffered values.
        mBuffer = ""
        mBufferInt = 0

        //Now a shape that was not chosen is the one before calling this method.
        mDrawShape = previousShape
    }

    /**
     * Select lines thickness of a shape to be drawn.
     */
    private fun selectLineThicknessDialog()
    {
        //Get a dialog view.
        val inflater = LayoutInflater.from(mContext)
        // Each of the three icons closes the dialog and sets mDrawLineThickness. The new value
        // applies to strokes drawn from then on, including the next preview of a shape being
        // moved, since both draw methods read it on every call.
        val selectLineThicknessDialog =
            inflater.inflate(R.layout.dialog_select_line_thickness, null)
        val selectLineThicknessDialogBuilder = AlertDialog.Builder(mContext)
        selectLineThicknessDialogBuilder.setView(selectLineThicknessDialog)
        selectLineThicknessDialogBuilder.setCancelable(true)
        val selectLineThicknessDialogAlertDialog = selectLineThicknessDialogBuilder.create()
        selectLineThicknessDialogAlertDialog.show()

        val lineThicknessDialogRootLinearLayout =
            selectLineThicknessDialog.findViewById<LinearLayout>(R.id.LLdialogSelectLineThicknessRoot)
        val lineThicknessDialogImgViewSmallThickness =
            selectLineThicknessDialog.findViewById<ImageView>(R.id.imageViewSelectSmallLineThickness)
        val lineThicknessDialogImgViewMiddleThickness =
            selectLineThicknessDialog.findViewById<ImageView>(R.id.imageViewSelectMiddleLineThickness)
        val lineThicknessDialogImgViewLargeThickness =
            selectLineThicknessDialog.findViewById<ImageView>(R.id.imageViewSelectLargeLineThickness)
        if (mDayUIBackground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                lineThicknessDialogRootLinearLayout.setBackgroundColor(
                    resources.getColor(R.color.colorWhite, null)
                )
            else
                @Suppress("DEPRECATION")
                lineThicknessDialogRootLinearLayout.setBackgroundColor(
                    resources.getColor(R.color.colorWhite)
                )
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                lineThicknessDialogRootLinearLayout.setBackgroundColor(
                    resources.getColor(R.color.colorPrimaryDark, null)
                )
            else
                @Suppress("DEPRECATION")
                lineThicknessDialogRootLinearLayout.setBackgroundColor(
                    resources.getColor(R.color.colorPrimaryDark)
                )
        }

        lineThicknessDialogImgViewSmallThickness.setOnClickListener {
            //Close the dialog for the choice of a line thickness.
            selectLineThicknessDialogAlertDialog.dismiss()

            //Render. the new line thickness is for the new shape.
            mDrawLineThickness = DrawLineThickness.SMALL
            updateDrawLineThicknessUI()

        }
        lineThicknessDialogImgViewMiddleThickness.setOnClickListener {
            //Close the dialog for the choice of a line thickness.
            selectLineThicknessDialogAlertDialog.dismiss()

            //Render. the new line thickness is for the new shape.
            mDrawLineThickness = DrawLineThickness.MIDDLE
            updateDrawLineThicknessUI()

        }
        lineThicknessDialogImgViewLargeThickness.setOnClickListener {
            //Close the dialog for the choice of a line thickness.
            selectLineThicknessDialogAlertDialog.dismiss()

            //Render. the new line thickness is for the new shape.
            mDrawLineThickness = DrawLineThickness.LARGE
            updateDrawLineThicknessUI()

        }
    }

    /**
     * Select colour of a shape.
     */
    private fun selectColorDialog()
    {
        //A buffer.
        var buffer = mDrawColor

        //Get the colors dialog view.
        val inflater = LayoutInflater.from(mContext)
        // The dialog is not cancelable, so only its Apply and Cancel labels close it. The local
        // buffer is captured by the listeners below: the picker writes it, and Apply copies it to
        // mDrawColor.
        val selectColorDialog =
            inflater.inflate(R.layout.dialog_select_color, null)
        val selectColorDialogBuilder = AlertDialog.Builder(mContext)
        selectColorDialogBuilder.setView(selectColorDialog)
        selectColorDialogBuilder.setCancelable(false)
        val selectColorDialogAlertDialog = selectColorDialogBuilder.create()
        selectColorDialogAlertDialog.show()

        //The dialog elements.
        val dialogSelectColorRootLinearLayout =
            selectColorDialog.findViewById<LinearLayout>(R.id.LLdialogSelectColorRoot)
        val dialogSelectColorCancelTextView =
            selectColorDialog.findViewById<TextView>(R.id.dialogSelectColorCancelTextView)
        val dialogSelectColorApplyTextView =
            selectColorDialog.findViewById<TextView>(R.id.dialogSelectColorApplyTextView)
        if (mDayUIBackground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialogSelectColorRootLinearLayout.setBackgroundColor(
                    resources.getColor(R.color.colorWhite, null)
                )
                dialogSelectColorCancelTextView.setTextColor(
                    resources.getColor(R.color.colorPrimaryDark, null)
                )
                dialogSelectColorApplyTextView.setTextColor(
                    resources.getColor(R.color.colorPrimaryDark, null)
                )
            }
            else {
                @Suppress("DEPRECATION")
                dialogSelectColorRootLinearLayout.setBackgroundColor(
                    resources.getColor(R.color.colorWhite)
                )
                @Suppress("DEPRECATION")
                dialogSelectColorCancelTextView.setTextColor(
                    resources.getColor(R.color.colorPrimaryDark)
                )
                @Suppress("DEPRECATION")
                dialogSelectColorApplyTextView.setTextColor(
                    resources.getColor(R.color.colorPrimaryDark)
                )
            }
            // Day mode uses 17 sp labels and night mode uses 16 sp labels.
            dialogSelectColorCancelTextView.textSize = 17F
            dialogSelectColorApplyTextView.textSize = 17F
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialogSelectColorRootLinearLayout.setBackgroundColor(
                    resources.getColor(R.color.colorPrimaryDark, null)
                )
                dialogSelectColorCancelTextView.setTextColor(resources.getColor(R.color.colorWhite, null))
                dialogSelectColorApplyTextView.setTextColor(resources.getColor(R.color.colorWhite, null))
            }
            else {
                @Suppress("DEPRECATION")
                dialogSelectColorRootLinearLayout.setBackgroundColor(
                    resources.getColor(R.color.colorPrimaryDark)
                )
                @Suppress("DEPRECATION")
                dialogSelectColorCancelTextView.setTextColor(resources.getColor(R.color.colorWhite))
                @Suppress("DEPRECATION")
                dialogSelectColorApplyTextView.setTextColor(resources.getColor(R.color.colorWhite))
            }
            dialogSelectColorCancelTextView.textSize = 16F
            dialogSelectColorApplyTextView.textSize = 16F
        }
        val dialogSelectColorView =
            selectColorDialog.findViewById<ColorPickerView>(R.id.colorPickerView)
        val dialogSelectBrightnessSlideBar =
            selectColorDialog.findViewById<BrightnessSlideBar>(R.id.brightnessSlideBar)
        val dialogSelectProbeColor =
            selectColorDialog.findViewById<LinearLayout>(R.id.LLdialogProbeColor)
        // The brightness bar is attached before the initial color is set. The probe starts with
        // the current color, so the user sees it before touching the picker.
        dialogSelectColorView.attachBrightnessSlider(dialogSelectBrightnessSlideBar)
        dialogSelectColorView.setInitialColor(mDrawColor)
        dialogSelectProbeColor.setBackgroundColor(mDrawColor)
        //Only a colour picked by the user is buffered and shown on the probe.
        dialogSelectColorView.setColorListener( ColorListener {
            color, fromUser ->
            if (fromUser) {
                // Reached only for callbacks with fromUser true. Callbacks the picker raises on
                // its own leave the buffer and the probe unchanged.
                buffer = color
                dialogSelectProbeColor.setBackgroundColor(buffer)
            }
        })
        dialogSelectColorApplyTextView.setOnClickListener {
            //Apply the new color and close the dialog for the selection of a color.
            if(buffer != mDrawColor)
            {
                // An unchanged color skips both the assignment and the repaint.
                mDrawColor = buffer
                updateDrawColorUI()
            }
            selectColorDialogAlertDialog.dismiss()
        }
        dialogSelectColorCancelTextView.setOnClickListener {
            //Close the dialog for the choice of a color.
            selectColorDialogAlertDialog.cancel()
        }
    }


    /**
     * Enter a custom text by a user to be put along with a shape. The previous shape is backed up to be able to return to it by any exception
     * being noticed: that is what will be a shape that was drawn on a canvas as a one, whatever it is (including a text).
     */
    @SuppressLint("SetTextI18n")
    private fun enterTextAndUpdateShapeUIDialog(previousShape: DrawShape)
    {
        //The alert dialog.
        val inflater = LayoutInflater.from(mContext)
        // Not cancelable, so every exit goes through Apply or Cancel, and both keep mDrawShape
        // consistent. Cancel, or Apply with empty input, restores previousShape; a non-empty Apply
        // keeps TEXT.
        val customTextDialog = inflater.inflate(R.layout.dialog_input_text, null)

        //The dialog.
        val customTextDialogBuilder = AlertDialog.Builder(mContext)
        customTextDialogBuilder.setView(customTextDialog)
        customTextDialog.findViewById<TextView>(R.id.input_text_title).text =
            mContext.getString(R.string.text) + ":"
        customTextDialog.findViewById<TextView>(R.id.file_extension_view).visibility =
            View.GONE
        val userCustomTextEditText = customTextDialog.findViewById<EditText>(R.id.input_text)
        // Starts from the latest used text, so repeating it needs only Apply.
        userCustomTextEditText.setText(mTextsDictionary.latestUsedText)

        customTextDialogBuilder
            .setCancelable(false)
            .setPositiveButton(
                mContext.getString(R.string.apply),
                { dialog, i ->
                    //The recently input or entered text by a user (perhaps, over an already existing text).
                    val userCustomText: String = userCustomTextEditText.text.toString()

                    //Valid input.
                    if (userCustomText.isNotEmpty()) {
                        mText = userCustomText

                        //Collect the flag whether a text updating by a user has updated either the latest entered text on the one hand,
                        //or a texts' list on the other (flag = 'true').
                        var textHasBeenUpdated: Boolean = false
                        // A new text becomes the latest used one and is added to the list, which
                        // is then sorted, when it is absent. A single save covers both changes,
                        // and no save happens when neither changed. Example: list [b, d] and typed
                        // c give [b, c, d].
                        if (mText != mTextsDictionary.latestUsedText) {
                            mTextsDictionary.latestUsedText = mText
                            textHasBeenUpdated = true
                        }
                        val textsRecentlyTypedByAUser = mTextsDictionary.textsList
                        if (!textsRecentlyTypedByAUser.contains(mText)) {
                            //Add a new text.
                            textsRecentlyTypedByAUser.add(mText)
                            //Sort the texts in an ascending order.
                            textsRecentlyTypedByAUser.sort()
                            textHasBeenUpdated = true
                        }
                        //Update the database.
                        if (textHasBeenUpdated) {
                            mDictionariesDatabaseMaster.saveTextsDictionary(mTextsDictionary)
                        }
                        updateDrawShapeUI()
                        updateInstructionLabelUI()
                    }
                    //Invalid input is met.
                    else {
                        Toast.makeText(
                            mContext,
                            mContext.getString(R.string.text_was_not_input),
                            Toast.LENGTH_LONG
                        ).show()

                        //Previous value of the shape has been backed up; now it must be put on its place. A user either cancelled
                        //the text dialog, or met an invalid input.
                        mDrawShape = previousShape
                    }
                })
            .setNegativeButton(
                mContext.getString(R.string.cancel),
                { dialog, i ->
                    //The previous shape that has to be returned.
                    mDrawShape = previousShape
                })

        //Create and show the dialog.
        val dialog = customTextDialogBuilder.create()
        dialog.show()
    }

    /**
     * Lists the saved names with .jpg appended and preselects the latest one. It needs a non-empty
     * list because it falls back to variants[0]; sendPhoto and the remove handler open it only
     * then.
     */
    private fun selectFileNameDialog(){

        var variants = arrayOf<String>()

        for (i in mFilesNamesDictionary.filesNamesList){
            variants = ListsAndMassivesUtil.addItemToEndOfMassiv(variants, "$i.jpg")
        }

        mBuffer = mFilesNamesDictionary.latestUsedFileName +".jpg"

        // A latest name that is no longer listed falls back to the first row, and mBuffer is
        // aligned with it.
        if (variants.contains(mBuffer)){
            mBufferInt = variants.indexOf(mBuffer)
        } else {
            mBufferInt = 0
            mBuffer = variants[0]
        }

        val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
        builder.setTitle(mContext.getString(R.string.file_name_colon))
        builder.setPositiveButton(mContext.getString(R.string.apply)){
            _ ,_ ->
            mFileName = mBuffer
            // Strips the four characters of .jpg to get the bare name back. Example: report.jpg
            // gives report.
            val name: String = mBuffer.substring(0, mBuffer.length - 4)
            mBuffer = ""
            mBufferInt = 0
            if (name != mFilesNamesDictionary.latestUsedFileName){
                mFilesNamesDictionary.latestUsedFileName = name
                mDictionariesDatabaseMaster.saveFilesNamesDictionary(mFilesNamesDictionary)
            }
            // Apply sets mFileName with the ending and then asks whether to send or save.
            sendOrSavePictureFileDialog()
        }
        builder.setNeutralButton(mContext.getString(R.string.enter_text)){
            _, _ ->
            mBuffer = ""
            mBufferInt = 0
            enterFileNameDialog()
        }
        // Remove deletes the highlighted name, persists the list and reopens the matching dialog:
        // the list again when names remain, otherwise free entry.
        builder.setNegativeButton(mContext.getString(R.string.remove_from_the_list)){
            d, _ ->
            val bufferList: ArrayList<String> = mFilesNamesDictionary.filesNamesList
            val name: String = mBuffer.substring(0, mBuffer.length - 4)
            bufferList.remove(name)
            mDictionariesDatabaseMaster.saveFilesNamesDictionary(mFilesNamesDictionary)
            mBuffer = ""
            mBufferInt = 0
            d.dismiss()
            if (mFilesNamesDictionary.filesNamesList.size > 0){
                selectFileNameDialog()
            } else {
                enterFileNameDialog()
            }
        }
        builder.setSingleChoiceItems(variants, mBufferInt) {
            _, i ->
            mBuffer = variants[i]
            mBufferInt = i
        }
        builder.setCancelable(true)
        builder.setOnCancelListener{
            mBuffer = ""
            mBufferInt = 0
        }
        builder.show()
    }

    /**
     * Both buttons validate the same way: the input must be non-empty and accepted by
     * mDatabaseMaster.folderNameIsAcceptable, and invalid input only shows a toast. A valid name
     * is stored in mFileName with .jpg and remembered as the latest name and in the sorted list.
     */
    private fun enterFileNameDialog(){
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.dialog_input_text, null)
        val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
        builder.setView(view)
        val title: TextView = view.findViewById(R.id.input_text_title)
        title.text = mContext.getString(R.string.file_name_colon)
        val editText: EditText = view.findViewById(R.id.input_text)
        editText.setText(mFilesNamesDictionary.latestUsedFileName)
        builder
            .setCancelable(true)
            .setPositiveButton(mContext.getString(R.string.send)){
                _ , _ ->
                val s = editText.text.toString()
                if (s.isNotEmpty()) {
                    if (mDatabaseMaster.folderNameIsAcceptable(s)) {
                        mFileName = s + ".jpg"
                        var dictionaryIsChanged: Boolean = false
                        if (s != mFilesNamesDictionary.latestUsedFileName) {
                            mFilesNamesDictionary.latestUsedFileName = s
                            dictionaryIsChanged = true
                            }
                        val list: ArrayList<String> = mFilesNamesDictionary.filesNamesList
                        if (!list.contains(s)){
                            list.add(s)
                            list.sort()
                            dictionaryIsChanged = true
                        }
                        if (dictionaryIsChanged){
                            mDictionariesDatabaseMaster.saveFilesNamesDictionary(mFilesNamesDictionary)
                        }
                        // Sending runs enterFileNameSaveAndSend on Dispatchers.IO.
                        CoroutineScope(Dispatchers.IO).launch {
                            enterFileNameSaveAndSend()
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.incorrect_file_name_was_entered), Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.file_name_was_not_entered), Toast.LENGTH_LONG).show()
                }
            }
            .setNegativeButton(mContext.getString(R.string.save)){
                _, _ ->
                val s = editText.text.toString()
                if (s.isNotEmpty()) {
                    if (mDatabaseMaster.folderNameIsAcceptable(s)) {
                        mFileName = s + ".jpg"
                        var dictionaryIsChanged: Boolean = false
                        if (s != mFilesNamesDictionary.latestUsedFileName) {
                            mFilesNamesDictionary.latestUsedFileName = s
                            dictionaryIsChanged = true
                        }
                        val list: ArrayList<String> = mFilesNamesDictionary.filesNamesList
                        if (!list.contains(s)){
                            list.add(s)
                            list.sort()
                            dictionaryIsChanged = true
                        }
                        if (dictionaryIsChanged){
                            mDictionariesDatabaseMaster.saveFilesNamesDictionary(mFilesNamesDictionary)
                        }
                        // From API 29 (Q) saving starts directly on Dispatchers.IO. Older versions
                        // need WRITE_EXTERNAL_STORAGE; without it a request is made, and saving
                        // continues in onRequestPermissionsResult once it is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            CoroutineScope(Dispatchers.IO).launch {
                                enterFileNameSaveOnly()
                            }
                        } else if (ContextCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                            CoroutineScope(Dispatchers.IO).launch {
                                enterFileNameSaveOnlyLegacy()
                            }
                        } else {
                            ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), mRequestPermissionCode)
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.incorrect_file_name_was_entered), Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.file_name_was_not_entered), Toast.LENGTH_LONG).show()
                }
            }

        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * The dialog is titled with mFileName. Send hands off to SendOrSavePictureFileDialogSend on
     * Dispatchers.IO, and Save goes to onSavePictureFileClick.
     */
    private fun sendOrSavePictureFileDialog(){
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(mFileName)
        builder.setIcon(R.mipmap.icon_without_plane)
        builder.setPositiveButton(mContext.getString(R.string.send)) { _, _ ->
            CoroutineScope(Dispatchers.IO).launch {
                SendOrSavePictureFileDialogSend(this@MainActivity)()
            }
        }
        builder.setNegativeButton(mContext.getString(R.string.save)) { dialog, i ->
            onSavePictureFileClick()
        }
        builder.setCancelable(true)
        builder.show()
    }

    /**
     * Изображение отправляем и сохраняем файл
     */
    private fun onSavePictureFileClick() {
        // Uses the same version split as the Save button of enterFileNameDialog. From Q the
        // MediaStore-era variant runs directly; below it the storage permission is checked first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            CoroutineScope(Dispatchers.IO).launch {
                SendOrSavePictureFileDialogAndroidQ(this@MainActivity)()
            }
            return
        }
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                SendOrSavePictureFileDialogLegacy(this@MainActivity)()
            }
        } else {
            // When permission is missing nothing is saved here; the result comes back with request
            // code mRequestPermissionCode (1).
            ActivityCompat.requestPermissions(this@MainActivity,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                mRequestPermissionCode
            )
        }
    }

    /**
     * Покажем диалог с оценкой приложения если не оценено и время выполнено
     */
    private fun rateApplicationAndExitDialog() {
        // The dialog appears only when the app is not yet rated and the stored remind time has
        // passed; otherwise back simply finishes. The dialog is not cancelable, so each of its
        // three buttons saves the state it changes and then finishes.
        var shouldShow = false
        if (!mRateApplication.isRatePerformed) {
            val timeToRemind: Long = mRateApplication.getTimeToRemindInMillis()
            shouldShow = Date().getTime() > timeToRemind
        }
        if (shouldShow) {
            val alertDialog = AlertDialog.Builder(mContext)
            alertDialog.setTitle(mContext.getString(R.string.app_name))
            alertDialog.setIcon(R.mipmap.icon)
            // Положительное действие
            alertDialog.setPositiveButton(
                mContext.getString(R.string.rate_application)
            ) { dialog, which ->
                mRateApplication.setRatePerformed(true)
                mRateApplicationDatabaseMaster.saveRateApplication(mRateApplication)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(RateApplication.getAppLink())
                startActivity(intent)
                // finish runs right after startActivity, so this screen closes while the rating
                // page opens.
                finish()
            }

            // Отрицательное действие
            alertDialog.setNegativeButton(
                mContext.getString(R.string.remind_later)
            ) { dialog, which ->
                val timeToRemind = Date().getTime() + (86400000 * 14) // через 2 недели

                // 86400000 ms is one day, so the reminder is 14 days ahead. The product,
                // 1,209,600,000, fits in Int before it is added to the Long time.
                mRateApplication.setTimeToRemindInMillis(timeToRemind)
                mRateApplicationDatabaseMaster.saveRateApplication(mRateApplication)
                finish()
            }

            // Нейтральное действий действие
            alertDialog.setNeutralButton(
                mContext.getString(R.string.already_done_exclamation)
            ) { dialog, which ->
                mRateApplication.setRatePerformed(true)
                mRateApplicationDatabaseMaster.saveRateApplication(mRateApplication)

                // Покажем сообщение
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.thanks_exclamation),
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }
            alertDialog.setMessage(mContext.getString(R.string.rate_app_message))
            alertDialog.setCancelable(false)
            alertDialog.show()
        } else {
            finish()
        }
    }

    /**
     * Загружаем картинку
     */
    private suspend fun asyncUploadPicture(photoUri: Uri?) {
        // Runs on Dispatchers.Default, launched from onActivityResult. A null Uri returns before
        // any dialog is shown. After that, each early exit closes the wait dialog and clears
        // mAsyncTaskIsRunning on the main thread.
        if (photoUri == null) {
            return
        }

        //region покажем диалог
        withContext(Dispatchers.Main) {
            mAsyncTaskIsRunning = true
            val inflater = LayoutInflater.from(mContext)
            val view: View =
                inflater.inflate(R.layout.dialog_please_wait, null)
            val builder = AlertDialog.Builder(mContext)
            builder.setView(view)
            builder.setCancelable(false)
            mAlertDialog = builder.create()
            mAlertDialog.show()
        }
        // openInputStream can return null. The upload then stops before the cached pictures are
        // touched.
        val inputStream: InputStream? = contentResolver.openInputStream(photoUri)
        if (inputStream == null) {
            withContext(Dispatchers.Main) {
                mAlertDialog.dismiss()
                mAsyncTaskIsRunning = false
            }
            return
        }

        //region очищаем призрения
        mDatabaseMaster.deleteAllPictures()
        mDatabaseMaster.deleteAllPicturesToSend()
        //endregion

        //region сохраняем картинку в папку
        mCurrentBitmapIndex = 0
        // Old step files are deleted first, then the photo is copied to the index-0 path. The new
        // photo thus starts a fresh history, and undo cannot reach pictures of an earlier photo.
        mDatabaseMaster.copyFileUsingStream(
            inputStream,
            mDatabaseMaster.getPhotoFilePath(0)
        )
        //endregion

        //region загрузим в настоящую максимум картинок
        mCurrentBitmap = mDatabaseMaster.loadCurrentBitmap(mCurrentBitmapIndex)
        // A file that cannot be loaded leaves mCurrentBitmap null, and the upload ends after
        // closing the dialog.
        if (mCurrentBitmap == null) {
            withContext(Dispatchers.Main) {
                mAlertDialog.dismiss()
                mAsyncTaskIsRunning = false
            }
            return
        }
        //endregion

        //region сохраняем в переменые
        mCurrentBitmapWidth = mCurrentBitmap!!.width
        mCurrentBitmapHeight = mCurrentBitmap!!.height
        //endregion

        //region сожмем
        mResizedBitmap = BitmapUtil.resizeBitmap(mCurrentBitmap, mScreenWidth)
        // A new photo always starts in DRAW mode with no points, so no half-moved shape carries
        // over.
        mUserActionMode = UserActionMode.DRAW
        mDrawPoints = ArrayList()
        //endregion

        //region скроем диалог
        withContext(Dispatchers.Main) {
            updateUiAfterUpload()
        }
        //endregion
    }

    /**
     * Renders the current shape onto a full-resolution copy, saves it under mCurrentBitmapIndex
     * and refreshes the preview. In DRAW mode the base is mCurrentBitmap, the index is incremented
     * and the mode becomes MOVE. In MOVE mode the base is the bitmap saved at index - 1, the same
     * index is overwritten and the mode returns to DRAW. Example: after upload (index 0), a DRAW
     * pass saves index 1; accepting the moved shape redraws on index 0 and saves index 1 again.
     */
    internal suspend fun asyncDrawOnBitmapAndLoadResizedBitmapToImageView() {
        // Only bitmaps wider than 1500 px get a blocking "please wait" dialog. The same flag later
        // tells updateUiAfterDraw whether there is a dialog to close.
        val showDialogPleaseWait: Boolean = mCurrentBitmapWidth > 1500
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
        if (mUserActionMode == UserActionMode.MOVE) {
            // redraw on the bitmap saved before the last shape
            baseCurrentBitmap = mDatabaseMaster.loadCurrentBitmap(mCurrentBitmapIndex - 1)
        }
        // Makes an ARGB_8888 bitmap at the base size. The base is drawn first so the shape lands
        // on top, and the base bitmap itself stays unchanged. The !! needs a loaded base.
        val newBitmap = Bitmap.createBitmap(baseCurrentBitmap!!.width, baseCurrentBitmap.height, Bitmap.Config.ARGB_8888)
        val newBitmapCanvas = Canvas(newBitmap)
        newBitmapCanvas.drawARGB(0, 0, 0, 0)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        newBitmapCanvas.drawBitmap(baseCurrentBitmap, 0f, 0f, paint)
        // Text is drawn filled; every other shape uses outline strokes.
        if (mDrawShape == DrawShape.TEXT) {
            paint.style = Paint.Style.FILL
        } else {
            paint.style = Paint.Style.STROKE
        }
        val strokeWidthCoefficient: Int
        // Stroke width scales with the shorter side, so lines look alike at any resolution.
        // Example: a shorter side of 2480 gives 10 px for SMALL (248), 20 for MIDDLE (124) and 40
        // for LARGE (62). TEXT divides the result by 5 again.
        val smallerBitmapSide = min(baseCurrentBitmap.width, baseCurrentBitmap.height)
        when (mDrawLineThickness) {
            DrawLineThickness.SMALL -> strokeWidthCoefficient = 248
            DrawLineThickness.MIDDLE -> strokeWidthCoefficient = 124
            DrawLineThickness.LARGE -> strokeWidthCoefficient = 62
        }
        var strokeWidth = smallerBitmapSide / strokeWidthCoefficient.toFloat()
        if (mDrawShape == DrawShape.TEXT) {
            strokeWidth /= 5
        }
        paint.strokeWidth = strokeWidth
        paint.color = mDrawColor
        when (mDrawShape) {
            // Circle, rectangle and text go through ?.let, so fewer than two points draw nothing
            // for them. LINE, CUSTOM_LINE and ARROW index the list directly.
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
                // A straight line uses only the first and last collected points; the points in
                // between are ignored.
                val finishIndex = mDrawPoints.size - 1
                val startPoint = mDrawPoints[0]
                val lastPoint = mDrawPoints[finishIndex]
                val startX = startPoint.x.toFloat()
                val startY = startPoint.y.toFloat()
                val endX = lastPoint.x.toFloat()
                val endY = lastPoint.y.toFloat()
                newBitmapCanvas.drawLine(startX, startY, endX, endY, paint)
            }
            // Consecutive points are joined by straight segments, which traces the freehand
            // stroke.
            DrawShape.CUSTOM_LINE -> {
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
            // The head angle 0.5233334 radians equals 3.14f / 6f, the value used by the preview
            // drawing, so the saved arrow matches its preview.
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

                // Dividing by the cosine makes each head stroke project exactly 4 stroke widths
                // onto the line. Example: strokeWidth 10 gives a stroke of about 46.2 px, which
                // covers 40 px along the line.
                val arrowHeight = 4 * strokeWidth / cos(degreeRad).toFloat()
                // y is negated (firstY - secondY) because Android y grows downward, so the angle
                // is counterclockwise as seen on screen. atan covers only -90 to 90 degrees, so
                // 3.14 is added for lines pointing left. A vertical line divides by 0.0, and atan
                // of the resulting infinity gives plus or minus 90 degrees.
                val radianAngle =
                    atan((firstY - secondY).toDouble() / (secondX - firstX).toDouble()).toFloat()
                var startAngle: Float =
                    radianAngle //Counterclockwise from the positive side of the X axis
                if (firstX > secondX) {
                    startAngle += 3.14f
                }
                // reverseAngle points from the tip back along the line, and the two head strokes
                // leave the tip at that angle plus and minus degreeRad. Example: a line pointing
                // right has startAngle 0, so the strokes run at about 150 and 210 degrees. That
                // places them up-left and down-left of the tip on screen.
                val reverseAngle = (3.14f + startAngle).toDouble()
                val ArrowFirstPointFinishArc = reverseAngle - degreeRad
                val ArrowFirstPointFinishX = secondX + cos(ArrowFirstPointFinishArc).toFloat() * arrowHeight
                val ArrowFirstPointFinishY = secondY - sin(ArrowFirstPointFinishArc).toFloat() * arrowHeight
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
                // A small filled quadrilateral with sides of strokeWidth / 2 starts and ends at
                // the tip. It uses a separate FILL_AND_STROKE paint so the tip is solid; that
                // paint keeps its default stroke width.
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
            // Text height equals the bounding box height, the baseline sits at the box's vertical
            // middle, and the text starts at the left edge. Example: top 100 and bottom 160 give
            // text size 60 and baseline y 130.
            DrawShape.TEXT -> getKeyParametersOfRectangle(mDrawPoints)?.let {
                paint.textSize =
                    it[3] - it[1]
                val y = (it[1] + it[3]) / 2f
                newBitmapCanvas.drawText(mText, it[0], y, paint)
            }
        }
        // In DRAW mode the preview held before this draw becomes mBaseResizedBitmap, the base that
        // later MOVE previews draw on.
        if (mUserActionMode == UserActionMode.DRAW) {
            mCurrentBitmapIndex++
            mUserActionMode = UserActionMode.MOVE
            mBaseResizedBitmap =
                mResizedBitmap
        } else {
            mUserActionMode = UserActionMode.DRAW
            mDrawPoints = ArrayList()
        }
        // The full bitmap and its preview are both replaced before saving. The busy flag is
        // cleared before the main-thread UI update.
        mCurrentBitmap = newBitmap
        mResizedBitmap = BitmapUtil.resizeBitmap(newBitmap, mScreenWidth)
        // Saved under the index chosen above, so undo can reload the previous step by index.
        mDatabaseMaster.saveCurrentBitmap(mCurrentBitmap, mCurrentBitmapIndex)
        mAsyncTaskIsRunning = false
        withContext(Dispatchers.Main) {
            updateUiAfterDraw(showDialogPleaseWait)
        }
    }

    /**
     * Draws the current shape or text onto a copy of the base resized bitmap and shows the result.
     */
    suspend fun asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView() {
        // Preview-only redraw for MOVE edits: full-resolution points are scaled down to
        // mBaseResizedBitmap and drawn on a copy of it. Nothing is saved and the mode stays
        // unchanged. mBaseResizedBitmap must already be set by a DRAW-mode full draw, hence the
        // !!.
        mAsyncTaskIsRunning = true

        val baseResizedBitmap = mBaseResizedBitmap
        // Example: full width 4000 and base width 1000 give a ratio of 4, so point (2000, 800) is
        // drawn at (500, 200).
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
        // Stroke width comes from the preview's shorter side with the same divisors as the full
        // draw, so the preview matches the saved result in proportion.
        val strokeWidth =
            when (mDrawLineThickness) {
                DrawLineThickness.SMALL -> min(baseResizedBitmap.width, baseResizedBitmap.height)
                    .toFloat() / 248f
                DrawLineThickness.MIDDLE -> min(baseResizedBitmap.width, baseResizedBitmap.height)
                    .toFloat() / 124f
                DrawLineThickness.LARGE -> min(baseResizedBitmap.width, baseResizedBitmap.height)
                    .toFloat() / 62f
            }

        val strokeWidth2 = if (mDrawShape == DrawShape.TEXT) (strokeWidth / 5f) else strokeWidth

        paint.strokeWidth = strokeWidth2

        paint.color = mDrawColor

        when (mDrawShape) {
            DrawShape.CIRCLE -> {
                val circle = getKeyParametersOfCircle(newDrawPoints)
                if (circle != null) {
                    val x = circle[0]
                    val y = circle[1]
                    val rr = circle[2]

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

                val degreeRad = 3.14f / 6f // angle of the head strokes to the line, about 30 degrees
                val headPartLine =
                    4f * strokeWidth / cos(degreeRad)

                // Same angle math as the full draw, here in preview pixels. x2 - x1 of zero yields
                // an infinite quotient, and atan turns that into plus or minus 90 degrees.
                val denominator = (y1 - y2).toDouble()
                val numerator = (x2 - x1).toDouble()

                var startAngle = atan(denominator / numerator)
                    .toFloat()

                if (x1 > x2)
                    startAngle += 3.14f

                val reverseAngle = (startAngle + 3.14f).toDouble()

                // the two strokes of the arrow head
                val houseLineAt1x =
                    x2 + cos(reverseAngle - degreeRad).toFloat() * headPartLine
                val houseLineAt1y = y2 - sin(reverseAngle - degreeRad).toFloat() * headPartLine
                val houseLineAt2x =
                    x2 + cos(reverseAngle + degreeRad).toFloat() * headPartLine
                val houseLineAt2y = y2 - sin(reverseAngle + degreeRad).toFloat() * headPartLine
                canvas.drawLine(
                    x2,
                    y2,
                    houseLineAt1x,
                    houseLineAt1y,
                    paint
                )
                canvas.drawLine(x2, y2, houseLineAt2x, houseLineAt2y, paint)

                //arrow
                val path = Path()
                // Uses strokeWidth rather than strokeWidth2; for arrows the two are equal because
                // only TEXT divides by 5.
                val arrowWide = strokeWidth / 2

                // corners of the filled tip
                val arrowAt0x = x2 + cos((startAngle + 1.57f).toDouble() - degreeRad).toFloat() * arrowWide
                val arrowAt0y = y2 - sin((startAngle + 1.57f).toDouble() - degreeRad).toFloat() * arrowWide
                val arrowAt1x = arrowAt0x + cos(startAngle.toDouble() - 2.0 * degreeRad).toFloat() * arrowWide
                val arrowAt1y = arrowAt0y - sin(startAngle.toDouble() - 2.0 * degreeRad).toFloat() * arrowWide
                val arrowAt2x = arrowAt1x + cos((startAngle + 4.71f).toDouble() - degreeRad).toFloat() * arrowWide
                val arrowAt2y = arrowAt1y - sin((startAngle + 4.71f).toDouble() - degreeRad).toFloat() * arrowWide

                path.moveTo(x2, y2)
                path.lineTo(arrowAt0x, arrowAt0y)
                path.lineTo(arrowAt1x, arrowAt1y)
                path.lineTo(arrowAt2x, arrowAt2y)
                path.lineTo(x2, y2) //for close the path
                path.close()

                val paint2 = Paint(Paint.ANTI_ALIAS_FLAG)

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

                    paint.textSize = y2 - y1
                    val y = (y1 + y2) / 2f
                    canvas.drawText(mText, x1, y, paint)
                }
            }
            else -> {
            }
        }

        // Only the preview changes. mCurrentBitmap and the saved files stay as they were until the
        // shape is accepted.
        mResizedBitmap = resultBitmap

        withContext(Dispatchers.Main) {
            // The flag is cleared on the main thread together with updateUI, so the UI never shows
            // a finished preview while taps are still blocked.
            mAsyncTaskIsRunning = false
            updateUI()
        }
    }

    /**
     * Undo deletes the file at the current index, steps the index back, reloads that bitmap and
     * its preview, and returns to DRAW with no points. A shape being moved is dropped with its
     * step, because its file is the one deleted. The wait dialog is shown only for bitmaps wider
     * than 1500 px, and the same flag decides whether it is dismissed.
     */
    private suspend fun asyncReturnToPreviousStep() {
        val dialogPleaseWaitOn = mCurrentBitmapWidth > 1500
        withContext(Dispatchers.Main) {
            mAsyncTaskIsRunning = true

            if (dialogPleaseWaitOn) {
                val dialogView =
                    LayoutInflater.from(mContext).inflate(R.layout.dialog_please_wait, null)
                val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
                    .setView(dialogView)
                    .setCancelable(false)
                mAlertDialog = builder.create()
                mAlertDialog.show()
            }
        }


        mDatabaseMaster.deleteBitmap(mCurrentBitmapIndex)

        mCurrentBitmapIndex--
        mCurrentBitmap = mDatabaseMaster.loadCurrentBitmap(mCurrentBitmapIndex)
        mResizedBitmap = BitmapUtil.resizeBitmap(mCurrentBitmap, mScreenWidth)

        // Sizes are re-read because the previous step's bitmap sets the scale for touches, steps
        // and tolerances.
        mCurrentBitmapWidth = mCurrentBitmap!!.width
        mCurrentBitmapHeight = mCurrentBitmap!!.height


        mUserActionMode = UserActionMode.DRAW
        mDrawPoints = mutableListOf()

        withContext(Dispatchers.Main) {
            if (dialogPleaseWaitOn) mAlertDialog.dismiss()
            mAsyncTaskIsRunning = false
            updateUI()
        }
    }

    /*Save a file to the local device. If is send is true, the file does not save
    in the Pictures folder and it is send. */
    @SuppressLint("InlinedApi")
    suspend fun asyncCopyFileAndSendOrSaveOnDevice(sendOrSave: Boolean) {
        // Shows the blocking wait dialog and sets the busy flag on the main thread before any file
        // work. This method itself never dismisses the dialog.
        withContext(Dispatchers.Main) {
            mAsyncTaskIsRunning = true
            val li = LayoutInflater.from(mContext)
            val dialogView: View = li.inflate(
                R.layout.dialog_please_wait,
                null
            )
            val alertDialogBuilder = AlertDialog.Builder(mContext)
            alertDialogBuilder.setView(dialogView)
            alertDialogBuilder.setCancelable(false)
            mAlertDialog = alertDialogBuilder.create()
            mAlertDialog.show()
        }
        // true empties the send folder, copies the current step's file into it under mFileName,
        // and hands that path to sendFileAfterCopy on the main thread.
        if (sendOrSave) { //send file
            mDatabaseMaster.deleteAllPicturesToSend()
            val inputPath = mDatabaseMaster.getPhotoFilePath(mCurrentBitmapIndex)
            val outputPath = mDatabaseMaster.pathCombine(
                mDatabaseMaster.picturesToSendDirectory, mFileName
            )
            mDatabaseMaster.copyFileUsingStream(inputPath, outputPath)
            withContext(Dispatchers.Main) {
                sendFileAfterCopy(outputPath)
            }
        } else { //save file on device
            var resultOfSave = true
            // From Q the picture is inserted through MediaStore into
            // Pictures/Highlight_on_the_photo under the display name mFileName and written as JPEG
            // at quality 100. On an IOException the inserted row is deleted so no empty entry
            // stays. The stream is closed in finally either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val relativeLocation =
                    Environment.DIRECTORY_PICTURES + "/Highlight_on_the_photo"
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, mFileName)
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation)
                var imageUri: Uri? = null
                var stream: OutputStream? = null
                try {
                    imageUri = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues
                    )
                    stream = contentResolver.openOutputStream(imageUri!!)
                    mCurrentBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                } catch (e: IOException) {
                    resultOfSave = false
                    if (imageUri != null) {
                        contentResolver.delete(imageUri, null, null)
                    }
                } finally {
                    stream?.close()
                }
            } else {
                // Before Q the file is written directly under the Pictures folder path, and a
                // missing Pictures folder counts as a failed save. After writing, an
                // ACTION_MEDIA_SCANNER_SCAN_FILE broadcast asks the media scanner to index the
                // file so it appears in galleries.
                if (!mDatabaseMaster.folderExists("/storage/emulated/0/Pictures")) {
                    resultOfSave = false
                } else {
                    val folderPathToSave =
                        "/storage/emulated/0/Pictures" + "/Highlight_on_the_photo"
                    mDatabaseMaster.createFolderIfNotExistsString(folderPathToSave)
                    val filePathToSave =
                        mDatabaseMaster.pathCombine(folderPathToSave, mFileName)
                    try {
                        BitmapUtil.writeBitmapToFile(
                            mCurrentBitmap, filePathToSave, false
                        )
                    } catch (ex: Exception) {
                        resultOfSave = false
                    }
                    //save it to library
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri = Uri.fromFile(File(filePathToSave))
                    intent.data = uri
                    sendBroadcast(intent)
                }
            }

            // The outcome is reported through showSaveResult on the main thread.
            withContext(Dispatchers.Main) {
                //notify
                showSaveResult(resultOfSave)
            }
        }
    }

    //The function returns true if the distance between two points is within the tolerance
    private fun isDistanceBetweenPointsInsideTolerance(
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
        distance: Float
    ): Boolean {

        // Compares squared distances, which avoids a square root, and the limit is inclusive.
        // Example: (0,0) and (3,4) with tolerance 5 give 25 <= 25, so the result is true.
        val distanceBetweenPointsSquared = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)
        val distanceSquared = distance * distance
        return (distanceBetweenPointsSquared <= distanceSquared)
    }
}
