package maksim.kolosov.highlightonthephoto.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import maksim.kolosov.highlightonthephoto.R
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
import maksim.kolosov.highlightonthephoto.enums.UserActionMode
import maksim.kolosov.highlightonthephoto.enums.UserActionMode.DRAW
import maksim.kolosov.highlightonthephoto.models.FilesNamesDictionary

class MainActivity : AppCompatActivity() {

    /**
     * This holds a reference to the activity itself, so getString calls go through the activity's
     * resources.
     */
    private val mContext: Context = this
    internal var mResizedBitmap: Bitmap? = null
    //Request code for photo upload
    private val mRequestUploadPhoto = 0

    //Day UI background mode or night
    private var mDayUIBackground = false

    internal lateinit var mUserActionMode: UserActionMode

    // Draw points
    internal lateinit var mDrawPoints: MutableList<Point>
    //Current type of shape for drawing
    private lateinit var mDrawShape: DrawShape
    //Current drawing color
    private var mDrawColor: Int = 0
    //Current drawing line tickness
    private lateinit var mDrawLineThickness: DrawLineThickness
    // Text
    private lateinit var mText: String

    //Files names dictionary
    private lateinit var mFilesNamesDictionary: FilesNamesDictionary

    //Async task is running flag
    internal var mAsyncTaskIsRunning = false

    //Current bitmap width in pixels
    //This variable is used to adjust the step of moving the shape
    internal var mCurrentBitmapWidth: Int = 0

    internal fun updateUI() {
        // The picture is updated after the other controls, so the background and bitmap are set
        // last on each refresh.
        updateUIexceptPicture()
        updatePictureUI()
    }

    //The method update picture
    private fun updatePictureUI() {
        // Day mode puts a white background behind the photo; otherwise it uses colorPrimary.
        if (mDayUIBackground) {
            // getColor(int, Theme) exists only from API 23 (M), so older devices use the
            // one-argument overload.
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

        // A null mResizedBitmap clears the image and leaves only the background color.
        mImageView.setImageBitmap(mResizedBitmap)
    }

    //The method update shape UI
    private fun updateDrawShapeUI() {
        // mDrawShape is lateinit, so reading it before it is set throws
        // UninitializedPropertyAccessException.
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
                // The user text is put in double quotes after the prompt; an empty mText shows as
                // "".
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
        when (mDrawLineThickness) {
            SMALL -> mImageView8.setImageResource(R.drawable.thickness_small)
            MIDDLE -> mImageView8.setImageResource(R.drawable.thickness_middle)
            LARGE -> mImageView8.setImageResource(R.drawable.thickness_large)
        }
    }

    //The method update instruction label UI
    private fun updateInstructionLabelUI() {
        // In DRAW mode the label explains how to draw the current shape; in any other mode it
        // explains how to adjust the shape already placed, with its own wording for TEXT.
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
        // Taps are ignored while the flag is set, so a new photo cannot be loaded during
        // background work.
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

        updateUI()
    }

    //The method return to previous step
    fun returnToPreviousStep(@Suppress("UNUSED_PARAMETER") view: View) {
        if (!mAsyncTaskIsRunning) {
            // The step back runs on the Default dispatcher, and only when no background task is
            // flagged as running.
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

            // Which dialog opens depends only on whether any file names are stored: with names,
            // one is chosen; with none, one is typed.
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
        CoroutineScope(Dispatchers.Default).launch {
            asyncDrawOnBitmapAndLoadResizedBitmapToImageView()
        }
    }

    //The method handle the event of press back button
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // super is not called, so Back never takes the default path here and the dialog handles it
        // instead.
        rateApplicationAndExitDialog()
    }

    //Tap region left
    fun tapRegLeft(@Suppress("UNUSED_PARAMETER") view: View) {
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
                // The redraw runs on the Default dispatcher, off the main thread, so the tap
                // handler returns at once.
                asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView()
            }
        }
    }

    //Tap region right
    fun tapRegRight(@Suppress("UNUSED_PARAMETER") view: View) {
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

}
