package maksim.kolosov.highlightonthephoto.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import kotlin.math.abs
import kotlin.math.sqrt
import maksim.kolosov.highlightonthephoto.R
import maksim.kolosov.highlightonthephoto.databases.DictionariesDatabaseMaster
import maksim.kolosov.highlightonthephoto.enums.DrawShape
import maksim.kolosov.highlightonthephoto.enums.JointType
import maksim.kolosov.highlightonthephoto.models.RateApplication
import maksim.kolosov.highlightonthephoto.models.TextsDictionary
import maksim.kolosov.highlightonthephoto.utils.ListsAndMassivesUtil

class MainActivity : AppCompatActivity() {

    private val mContext: Context = this
    lateinit var mDrawPoints: List<Point>
    private lateinit var mDrawShape: DrawShape
    private lateinit var mText: String
    private lateinit var mBuffer: String
    private var mBufferInt: Int = 0
    private lateinit var mTextsDictionary: TextsDictionary
    private lateinit var mDictionariesDatabaseMaster: DictionariesDatabaseMaster
    private lateinit var mJointType: JointType
    private var mDayUIBackground = false

    // x position of finger, put down topLeftCorner display
    private var mXfingerDown: Int = 0
    // y position of finger, put down topLeftCorner display
    private var mYfingerDown: Int = 0
    var mCurrentBitmapWidth = 0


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
        val faultTolerance: Float =
            (jointPercentCoefficient*(mCurrentBitmapWidth.toFloat()))/100.0f
        // TEXT shares the rectangle logic, so a text box is grabbed by its corners and edges like
        // a rectangle. mDrawShape and mDrawPoints must be initialised before this runs, or the
        // lateinit access throws.
        if (mDrawShape == DrawShape.RECTANGLE ||
            mDrawShape == DrawShape.TEXT) {
            // The result is read as [xmin, ymin, xmax, ymax]. The !! throws if no rectangle can be
            // built from mDrawPoints.
            val coordinatesOfRectangle =
                getKeyParametersOfRectangle(mDrawPoints)!!
            val xmin: Float = coordinatesOfRectangle[0]
            val ymin: Float = coordinatesOfRectangle[1]
            val xmax: Float = coordinatesOfRectangle[2]
            val ymax: Float = coordinatesOfRectangle[3]
            // Corners are tested before edges, so a touch near a corner, which is also near two
            // edges, resolves to that corner. Among corners the order is left-top, right-top,
            // right-bottom, left-bottom.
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
            // The result is read as [centre x, centre y, radius].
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
            // Only a band around the outline counts, not the interior. Example: radius 200 and
            // tolerance 50 match distances strictly between 150 and 250.
            mJointType = if (abs(distance - radius) < faultTolerance) {
                JointType.Circle
            } else {
                JointType.None
            }
        } else {
            mJointType = JointType.None
        }
    }

    /**
     * This method shows information
     * about developer and provides
     * possibility to rate application,
     * share link of it and open other apps*/
    private fun showAppInfoDialog() {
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
            val shareSubject: String = getMContext().getString(R.string.application) +
                    " \"" +
                    getMContext().getString(R.string.app_name) +
                    "\""
            val shareIntent = Intent(Intent.ACTION_SEND)
            // A wildcard text type lets any app that accepts text offer itself as a share target.
            shareIntent.type = "text/*"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
            shareIntent.putExtra(Intent.EXTRA_TEXT, RateApplication.getAppFullLink())
            startActivity(shareIntent)
        }
        alertDialogBuilder.setNeutralButton(mContext.getString(R.string.other_apps)) {
                _, _ ->
            val deviceLanguageCode: String = Locale.getDefault().language
            val link: String
            // Only the "ru" language code gets the Russian page. Every other locale falls back to
            // the default page.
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
        val dialogView: View =
            LayoutInflater.from(mContext).inflate(R.layout.dialog_select_shape, null)
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(mContext)
        builder.setView(dialogView)
        builder.setCancelable(true)
        val selectShapeDialog: AlertDialog = builder.create()
        selectShapeDialog.show()
        val LLdialogSelectShapeRoot = dialogView.findViewById<LinearLayout>(R.id.LLdialogSelectShapeRoot)
        // The dialog background follows the current day or night UI setting.
        if (mDayUIBackground) {
            // getColor(int, Theme) exists from API 23. Older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= 23) {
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
            if (Build.VERSION.SDK_INT >= 23) {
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
            // Each shape click closes the dialog first, then stores the shape and refreshes the
            // shape icon and instruction label.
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
            // The prior shape is passed on so the text dialogs can restore it if the user backs
            // out.
            val previousShape: DrawShape = mDrawShape
            mDrawShape = DrawShape.TEXT
            // With saved texts the user picks from the list. With none the user goes straight to
            // typing a new text.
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
        // The caller only opens this with a non-empty list, so textsArray[0] below is always valid
        // on that path.
        val textsArray: Array<String> =
            ListsAndMassivesUtil.convertFromListStringToStringMassiv(
                mTextsDictionary.textsList
            )
        // The latest used text is preselected if it is still in the list. Otherwise the first
        // entry is, and mBuffer is synced to it so Apply works without a click.
        mBuffer = mTextsDictionary.latestUsedText
        if (textsArray.contains(mBuffer)) {
            mBufferInt = textsArray.indexOf(mBuffer)
        } else {
            mBufferInt = 0
            mBuffer = textsArray[mBufferInt]
        }
        val alertDialogBuilder: AlertDialog.Builder =
            AlertDialog.Builder(mContext)
        alertDialogBuilder.setTitle(mContext.getString(R.string.text) + ":")
        // mBuffer holds the tentative choice until Apply. It is cleared afterwards so stale values
        // do not leak into the next dialog.
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.apply)) {
            _, _ ->
            mText = mBuffer
            mBuffer = ""
            mBufferInt = 0
            // The dictionary is written to the database only when the chosen text differs from the
            // stored latest one.
            if (!mText.equals(mTextsDictionary.latestUsedText)) {
                mTextsDictionary.latestUsedText = mText
                mDictionariesDatabaseMaster.saveTextsDictionary(mTextsDictionary)
            }
            updateDrawShapeUI()
            updateInstructionLabelUI()
        }
        // Clears the pending choice before switching to free text entry.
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
            removeSelectedTextFromList(
                previousShape,
                dialog,
                which
            )
        }
        // mBufferInt is the initially checked row. It must be set before this call.
        alertDialogBuilder.setSingleChoiceItems(
            textsArray,
            mBufferInt
        ) {
                dialog,
                item
            ->
            selectTextItem(textsArray, dialog, item)
        }
        alertDialogBuilder.setCancelable(true)
        // Cancelling receives previousShape so the earlier shape can be restored instead of
        // leaving TEXT selected.
        alertDialogBuilder.setOnCancelListener {
                dialog
            ->
            onSelectTextDialogCancelled(previousShape, dialog)
        }
        alertDialogBuilder.show()
    }

}
