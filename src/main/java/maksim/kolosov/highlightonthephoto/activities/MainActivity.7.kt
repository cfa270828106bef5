package maksim.kolosov.highlightonthephoto.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.listeners.ColorListener
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar
import maksim.kolosov.highlightonthephoto.R
import maksim.kolosov.highlightonthephoto.databases.DictionariesDatabaseMaster
import maksim.kolosov.highlightonthephoto.enums.DrawLineThickness
import maksim.kolosov.highlightonthephoto.enums.DrawShape
import maksim.kolosov.highlightonthephoto.models.TextsDictionary

/**
 * Keeps the current drawing shape, colour, line thickness and text, plus the texts dictionary. The
 * dialogs below change these values, and the texts dictionary is saved to the database.
 */
class MainActivity : AppCompatActivity()
{
    /**
     * The activity serves as the Context for inflating layouts and building every dialog.
     */
    val mContext: Context = this

    //Booleans
    private var mDayUIBackground = false        //Whether the application uses the day UI background.

    //Current color
    private var mDrawColor = 0                    //Shape's paint color.

    //Shapes and line thickness
    private lateinit var mDrawShape: DrawShape                          //Current shape of drawing.
    private lateinit var mDrawLineThickness: DrawLineThickness         //Thickness of lines of a shape for their drawing
    /**
     * Holds "" until the user applies a non-empty text.
     */
    private var mText: String = ""                                      //Current text that has been input by a user.
    /**
     * Text picked in the texts list; it is reset to "" after deletion or cancel.
     */
    private var mBuffer: String = ""
    /**
     * Index of mBuffer in the list; it is reset to 0 together with mBuffer.
     */
    private var mBufferInt = 0

    private lateinit var mTextsDictionary: TextsDictionary
    private lateinit var mDictionariesDatabaseMaster: DictionariesDatabaseMaster    //Database helper dealing with the dictionaries database table.

    /**
     * Check a user whether s/he wants to delete a text or no.
     */
    private
    /**
     * Saves the list after the removal. Then it reopens the list dialog only while texts remain;
     * an empty list leads to the input dialog instead, since there is nothing left to pick or
     * delete.
     */
    fun selectTextAndUpdateShapeUIDialogPositive(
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

        // This dialog is closed before the next one opens, so the two never stack.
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
    fun selectTextAndUpdateShapeUIDialogItemClicked(
        choices: Array<String>,
        di: DialogInterface,
        item: Int
    )
    {
        //make the buffered values for the text and its number to be selected.
        mBuffer = choices[item]
        // mBufferInt is an index into the same choices array the list shows, so mBuffer and
        // mBufferInt always refer to one item.
        mBufferInt = item
    }


    /**
     * Reset buffered values and the shape selected: the user has decided not to return to selecting a new text.
     * The value that was for the variable 'draw shape' earlier is to be returned.
     */
    private
    /**
     * Runs when the text list is dismissed without choosing. It clears the buffers and puts back
     * the shape that was active before the list opened.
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
        // Inflated with a null root, so the layout's own root params are not applied; the view is
        // attached through setView.
        val selectLineThicknessDialog =
            inflater.inflate(R.layout.dialog_select_line_thickness, null)
        val selectLineThicknessDialogBuilder = AlertDialog.Builder(mContext)
        selectLineThicknessDialogBuilder.setView(selectLineThicknessDialog)
        // Cancelable, so Back closes it and leaves mDrawLineThickness unchanged.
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
            // getColor(id, theme) exists only from API 23 (M), so older devices use the deprecated
            // single-argument form.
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

        // Each image sets one fixed thickness, then redraws the thickness UI; the dialog is
        // dismissed first.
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
        val selectColorDialog =
            inflater.inflate(R.layout.dialog_select_color, null)
        val selectColorDialogBuilder = AlertDialog.Builder(mContext)
        selectColorDialogBuilder.setView(selectColorDialog)
        // Not cancelable: only Apply or Cancel can close it, so the buffered colour is committed
        // through Apply alone.
        selectColorDialogBuilder.setCancelable(false)
        val selectColorDialogAlertDialog = selectColorDialogBuilder.create()
        selectColorDialogAlertDialog.show()

        //The dialog elements.
        val dialogSelectColorRootLinearLayout =
            selectColorDialog.findViewById<LinearLayout>(R.id.LLdialogSelectColorRoot)
        val dialogSelectColorCancelTextView =
            selectColorDialog.findViewById<TextView>(R.id.dialogSelectColorCancelTextView)
        val dialogSelectColorApplyImageView =
            selectColorDialog.findViewById<TextView>(R.id.dialogSelectColorApplyTextView)
        if (mDayUIBackground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialogSelectColorRootLinearLayout.setBackgroundColor(
                    resources.getColor(R.color.colorWhite, null)
                )
                dialogSelectColorCancelTextView.setTextColor(
                    resources.getColor(R.color.colorPrimaryDark, null)
                )
                dialogSelectColorApplyImageView.setTextColor(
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
                dialogSelectColorApplyImageView.setTextColor(
                    resources.getColor(R.color.colorPrimaryDark)
                )
            }
            // TextView.textSize is in sp; the day background uses 17 sp and the dark one 16 sp.
            dialogSelectColorCancelTextView.textSize = 17F
            dialogSelectColorApplyImageView.textSize = 17F
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialogSelectColorRootLinearLayout.setBackgroundColor(
                    resources.getColor(R.color.colorPrimaryDark, null)
                )
                dialogSelectColorCancelTextView.setTextColor(resources.getColor(R.color.colorWhite, null))
                dialogSelectColorApplyImageView.setTextColor(resources.getColor(R.color.colorWhite, null))
            }
            else {
                @Suppress("DEPRECATION")
                dialogSelectColorRootLinearLayout.setBackgroundColor(
                    resources.getColor(R.color.colorPrimaryDark)
                )
                @Suppress("DEPRECATION")
                dialogSelectColorCancelTextView.setTextColor(resources.getColor(R.color.colorWhite))
                @Suppress("DEPRECATION")
                dialogSelectColorApplyImageView.setTextColor(resources.getColor(R.color.colorWhite))
            }
            dialogSelectColorCancelTextView.textSize = 16F
            dialogSelectColorApplyImageView.textSize = 16F
        }
        val dialogSelectColorView =
            selectColorDialog.findViewById<ColorPickerView>(R.id.colorPickerView)
        val dialogSelectBrightnessSlideBar =
            selectColorDialog.findViewById<BrightnessSlideBar>(R.id.brightnessSlideBar)
        val dialogSelectProbeColor =
            selectColorDialog.findViewById<LinearLayout>(R.id.LLdialogProbeColor)
        dialogSelectColorView.attachBrightnessSlider(dialogSelectBrightnessSlideBar)
        // The picker and the probe both start from the current colour, which is also the buffer's
        // starting value.
        dialogSelectColorView.setInitialColor(mDrawColor)
        dialogSelectProbeColor.setBackgroundColor(mDrawColor)
        //Only a colour picked by the user is buffered and shown on the probe.
        dialogSelectColorView.setColorListener( ColorListener {
            color, fromUser ->
            if (fromUser) {
                buffer = color
                dialogSelectProbeColor.setBackgroundColor(buffer)
            }
        })
        // Apply commits only a colour that differs from the current one, so updateDrawColorUI does
        // not run for an unchanged colour.
        dialogSelectColorApplyImageView.setOnClickListener {
            //Apply the new color and close the dialog for the selection of a color.
            if(buffer != mDrawColor)
            {
                mDrawColor = buffer
                updateDrawColorUI()
            }
            selectColorDialogAlertDialog.dismiss()
        }
        // cancel() discards the buffered colour; mDrawColor keeps its value.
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
        val customTextDialog = inflater.inflate(R.layout.dialog_input_text, null)

        //The dialog.
        val customTextDialogBuilder = AlertDialog.Builder(mContext)
        customTextDialogBuilder.setView(customTextDialog)
        customTextDialog.findViewById<TextView>(R.id.input_text_title).text =
            mContext.getString(R.string.text) + ":"
        customTextDialog.findViewById<TextView>(R.id.file_extension_view).visibility =
            View.GONE
        val userCustomTextEditText = customTextDialog.findViewById<EditText>(R.id.input_text)
        // Prefilled with the latest used text, so pressing Apply unchanged reuses it without
        // writing the database.
        userCustomTextEditText.setText(mTextsDictionary.latestUsedText)

        // Not cancelable, so the dialog closes only through its buttons. Every path except a
        // non-empty Apply restores previousShape.
        customTextDialogBuilder
            .setCancelable(false)
            .setPositiveButton(
                mContext.getString(R.string.apply),
                { dialog, i ->
                    //The recently input or entered text by a user (perhaps, over an already existing text).
                    val userCustomText: String = userCustomTextEditText.text.toString()

                    //Valid input.
                    if (userCustomText.isNotEmpty()) {
                        // Only emptiness is rejected: a text made only of spaces is still accepted
                        // and stored.
                        mText = userCustomText

                        //Collect the flag whether a text updating by a user has updated either the latest entered text on the one hand,
                        //or a texts' list on the other (flag = 'true').
                        var textHasBeenUpdated: Boolean = false
                        if (mText != mTextsDictionary.latestUsedText) {
                            mTextsDictionary.latestUsedText = mText
                            textHasBeenUpdated = true
                        }
                        val textsRecentlyTypedByAUser = mTextsDictionary.textsList
                        // contains() keeps each text once, and sort() uses String order, which is
                        // case-sensitive: "Zebra" sorts before "apple" because uppercase code
                        // units are lower.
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
                        // The shape and instruction label are redrawn only after valid input;
                        // every other path leaves mDrawShape at previousShape.
                        updateDrawShapeUI()
                        updateInstructionLabelUI()
                    }
                    //Invalid input is met.
                    else {
                        // An empty entry shows this message and restores the shape that was active
                        // before the dialog.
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
}
