/*
 * Tests MainActivity's choice dialogs under Robolectric with native graphics: shape, colour, line
 * thickness, saved texts and the day and night switch. Most tests start the activity, load a
 * photo, open a dialog by clicking a toolbar view, act on the latest dialog, then check the chosen
 * icon, the instruction label, the probe colour, pixels of the saved step picture or the raw JSON
 * of the texts file. The private extensions read state straight from the activity's views.
 * chooseShape and enterText must run in order, because enterText acts on whichever dialog is
 * newest.
 */
package maksim.kolosov.highlightonthephoto.activities

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar
import java.io.File
import maksim.kolosov.highlightonthephoto.R
import maksim.kolosov.highlightonthephoto.enums.DrawShape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChoicesTest {

    /**
     * The probe colour right after a photo loads, and the stroke colour expected in drawn steps
     * until another colour is applied.
     */
    private val green = Color.rgb(0x1B, 0x5E, 0x20)

    /**
     * Compares icons by the resource id that Robolectric's drawable shadow records, not by pixels.
     */
    private fun MainActivity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    private fun MainActivity.label() = findViewById<TextView>(R.id.textView).text.toString()
    /**
     * The cast holds only while colorLayout's background is a ColorDrawable; any other drawable
     * throws ClassCastException.
     */
    private fun MainActivity.probeColor() = (findViewById<View>(R.id.colorLayout).background as ColorDrawable).color

    /**
     * Opens the shape dialog from imageView7 and clicks the option with the given id; the tests
     * then check that this click alone closed the dialog.
     */
    private fun MainActivity.chooseShape(id: Int) {
        click(R.id.imageView7)
        latestDialog().findViewById<View>(id).performClick()
    }

    /**
     * The tests match substrings of this file's raw JSON, so a change to field names or spacing in
     * the written JSON fails them.
     */
    private fun MainActivity.textsFile() = File(getExternalFilesDir(null), "Databases/TextsDictionary.json")

    /**
     * Acts on the latest dialog, so it fits only when that dialog is the text input, not the
     * saved-texts list.
     */
    private fun MainActivity.enterText(text: String) {
        latestDialog().findViewById<EditText>(R.id.input_text).setText(text)
        press(DialogInterface.BUTTON_POSITIVE)
    }

    /**
     * Non-text shapes apply at once; the text shape first opens an input, and its label ends with
     * the typed text in double quotes.
     */
    @Test
    fun eachShapeChoiceSetsTheIconAndTheInstruction() {
        val activity = startMainActivity()
        activity.loadPhoto()
        val choices = listOf(
            Triple(R.id.imageViewSelectRectangle, R.drawable.rectangle, R.string.draw_a_contour_with_your_finger_on_the_photo_to_draw_a_rectangle),
            Triple(R.id.imageViewSelectLine, R.drawable.line, R.string.swipe_your_finger_across_the_photo_to_draw_a_straight_line),
            Triple(R.id.imageViewSelectCustomLine, R.drawable.custom_line, R.string.swipe_your_finger_across_the_photo_to_draw_a_freeform_line),
            Triple(R.id.imageViewSelectArrow, R.drawable.arrow, R.string.swipe_your_finger_across_the_photo_to_draw_an_arrow),
            Triple(R.id.imageViewSelectCircle, R.drawable.circle, R.string.draw_a_contour_with_your_finger_on_the_photo_to_draw_a_circle))
        for ((choice, icon, instruction) in choices) {
            activity.chooseShape(choice)
            assertFalse(latestDialog().isShowing)
            assertEquals(icon, activity.icon(R.id.imageView7))
            assertEquals(activity.getString(instruction), activity.label())
        }
        // Handled after the loop because choosing text opens an input dialog instead of applying
        // at once.
        activity.chooseShape(R.id.imageViewSelectText)
        activity.enterText("Hi")
        assertEquals(R.drawable.letter_a, activity.icon(R.id.imageView7))
        assertTrue(activity.label().endsWith("\"Hi\""))
    }

    @Test
    fun aPickedColourIsAppliedToTheProbeAndTheNextShapeAndCancelKeepsIt() {
        val activity = startMainActivity()
        activity.loadPhoto()
        assertEquals(green, activity.probeColor())

        // Idling the main looper runs tasks the dialog posted before the picker's size is read for
        // the touch coordinates.
        activity.click(R.id.colorLayout)
        shadowOf(Looper.getMainLooper()).idle()
        val picker = latestDialog().findViewById<ColorPickerView>(R.id.colorPickerView)
        // The slider must be the picker's own slider, or touching it would not change
        // picker.color.
        assertSame(latestDialog().findViewById<BrightnessSlideBar>(R.id.brightnessSlideBar), picker.brightnessSlider)
        // A touch at the picker's right edge, level with its centre, picks red
        val time = SystemClock.uptimeMillis()
        // Two pixels in from the right edge keep the touch inside the view's bounds.
        val x = picker.width - 2f
        val y = picker.height / 2f
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 1, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val red = picker.color
        assertNotEquals(green, red)
        // A touch at the slider's right end, sent through the dialog's window, brightens it
        val slider = picker.brightnessSlider!!
        // The slider is touched through the dialog's decor view, so its window position is added:
        // right end is x + width - 2, middle is y + height / 2.
        val at = IntArray(2).also { slider.getLocationInWindow(it) }
        val window = latestDialog().window!!.decorView
        val sx = at[0] + slider.width - 2f
        val sy = at[1] + slider.height / 2f
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, sx, sy, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 1, MotionEvent.ACTION_UP, sx, sy, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val picked = picker.color
        // A red gain of more than 64 proves the slider touch changed the colour; a slight shift
        // would not pass.
        assertTrue(Color.red(picked) > Color.red(red) + 64)
        latestDialog().findViewById<View>(R.id.dialogSelectColorApplyTextView).performClick()
        assertFalse(latestDialog().isShowing)
        assertEquals(picked, activity.probeColor())

        activity.click(R.id.imageView7)
        latestDialog().findViewById<View>(R.id.imageViewSelectRectangle).performClick()
        // On the 320-wide view one view pixel is 3.125 picture pixels, so (32, 32) to (160, 128)
        // gives the picture rectangle (100, 100) to (500, 400); pixel (300, 100) lies on its top
        // edge.
        activity.awaitNewPicture { activity.touch(32f to 32f, 160f to 128f) }
        assertColorNear(picked, pixelAt(activity.picturesFile("1.jpg"), 300, 100))

        activity.click(R.id.colorLayout)
        shadowOf(Looper.getMainLooper()).idle()
        val again = latestDialog().findViewById<ColorPickerView>(R.id.colorPickerView)
        // A touch near the picker's top centre changes its colour, and Cancel must still leave the
        // probe at the applied colour.
        again.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, again.width / 2f, 2f, 0))
        latestDialog().findViewById<View>(R.id.dialogSelectColorCancelTextView).performClick()
        assertFalse(latestDialog().isShowing)
        assertEquals(picked, activity.probeColor())
    }

    @Test
    fun eachThicknessChoiceSetsTheIconAndTheStrokeOfTheNextShape() {
        val activity = startMainActivity()
        activity.loadPhoto()
        // On 1000 x 800 the stroke is 800 / 62, 800 / 124 or 800 / 248 wide around the edge at y = 100:
        // a pixel inside the stroke and one just outside it
        val choices = listOf(
            Triple(R.id.imageViewSelectLargeLineThickness, R.drawable.thickness_large, 5 to 9),
            Triple(R.id.imageViewSelectMiddleLineThickness, R.drawable.thickness_middle, 2 to 6),
            Triple(R.id.imageViewSelectSmallLineThickness, R.drawable.thickness_small, 0 to 4))
        // Chosen once, the rectangle stays selected for every step of the loop.
        activity.chooseShape(R.id.imageViewSelectRectangle)
        for ((choice, icon, offsets) in choices) {
            activity.click(R.id.imageView8)
            latestDialog().findViewById<View>(choice).performClick()
            assertFalse(latestDialog().isShowing)
            assertEquals(icon, activity.icon(R.id.imageView8))

            activity.awaitNewPicture { activity.touch(32f to 32f, 160f to 128f) }
            val step = activity.picturesFile("1.jpg")
            // Large: 800 / 62 ≈ 12.9 wide, about 6.4 each side of y = 100, so y = 105 is inside
            // and 109 outside; middle ≈ 6.5 wide gives 102 and 106; small ≈ 3.2 wide gives 100 and
            // 104.
            assertColorNear(green, pixelAt(step, 300, 100 + offsets.first))
            assertColorNear(Color.WHITE, pixelAt(step, 300, 100 + offsets.second))
            // Undo deletes 1.jpg, so each iteration draws on the bare photo and writes 1.jpg
            // again.
            activity.clickAndAwaitPicture(R.id.imageView6)
        }
    }

    @Test
    fun textsAreTypedPickedAndRemoved() {
        // An empty file, as an interrupted write leaves it, reads as no saved texts
        emptyDatabaseFile("TextsDictionary.json")
        val activity = startMainActivity()
        activity.loadPhoto()

        // No saved texts: the input opens, prefilled with the latest text
        activity.chooseShape(R.id.imageViewSelectText)
        // The input starts with the R.string.text resource while no text has been used.
        assertEquals(activity.getString(R.string.text), latestDialog().findViewById<EditText>(R.id.input_text).text.toString())
        activity.enterText("World")
        activity.chooseShape(R.id.imageViewSelectText)
        // The neutral button on the list dialog opens the input for a new text.
        press(DialogInterface.BUTTON_NEUTRAL)
        activity.enterText("Hello")
        assertTrue(activity.textsFile().readText().contains("\"mLatestUsedText\":\"Hello\""))

        // Saved texts: the list opens with the latest preselected
        activity.chooseShape(R.id.imageViewSelectText)
        val list = latestAlert().listView
        // The list is sorted, and position 0 is checked because "Hello" was used last.
        assertEquals(listOf("Hello", "World"), listedItems())
        assertEquals(0, list.checkedItemPosition)
        // Picking row 1 and confirming makes "World" both the shape's text and the stored latest
        // text.
        shadowOf(list).performItemClick(1)
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.label().endsWith("\"World\""))
        assertTrue(activity.textsFile().readText().contains("\"mLatestUsedText\":\"World\""))

        // Removing: the list comes back without it, and the input follows when none remain
        activity.chooseShape(R.id.imageViewSelectText)
        // The negative button removes the checked entry, here "World" as the latest used, and
        // reopens the list.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("Hello"), listedItems())
        assertTrue(activity.textsFile().readText().contains("\"mTextsList\":[\"Hello\"]"))
        // Removing the last entry opens the input dialog instead of an empty list, and the stored
        // list becomes empty.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(latestDialog().findViewById<EditText>(R.id.input_text) != null)
        assertTrue(activity.textsFile().readText().contains("\"mTextsList\":[]"))
    }

    /**
     * An empty text, Cancel in the input, or backing out of the list must each restore the shape
     * chosen before text.
     */
    @Test
    fun everyWayOutOfTheTextDialogsBringsBackThePreviousShape() {
        val activity = startMainActivity()
        activity.loadPhoto()
        activity.chooseShape(R.id.imageViewSelectArrow)
        // Read by reflection, so renaming mDrawShape fails this test only at run time.
        val shape = MainActivity::class.java.getDeclaredField("mDrawShape").apply { isAccessible = true }

        // An empty text
        activity.chooseShape(R.id.imageViewSelectText)
        // An empty text is rejected with a toast and is not applied.
        activity.enterText("")
        assertEquals(activity.getString(R.string.text_was_not_input), ShadowToast.getTextOfLatestToast())
        assertEquals(DrawShape.ARROW, shape.get(activity))
        // Cancel in the input
        activity.chooseShape(R.id.imageViewSelectText)
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(DrawShape.ARROW, shape.get(activity))
        // Back out of the list
        activity.chooseShape(R.id.imageViewSelectText)
        // Saving "Kept" makes the next text choice open the list, which the test then cancels; the
        // arrow is chosen again first so it is the shape to restore.
        activity.enterText("Kept")
        activity.chooseShape(R.id.imageViewSelectArrow)
        activity.chooseShape(R.id.imageViewSelectText)
        latestAlert().cancel()
        // Dialog.cancel sends its cancel message through the main looper, so the cancel listener
        // runs only after this idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DrawShape.ARROW, shape.get(activity))
        assertEquals(R.drawable.arrow, activity.icon(R.id.imageView7))
    }

    @Test
    fun typedTextsStaySortedAndAppearOnce() {
        val activity = startMainActivity()
        activity.loadPhoto()
        for (text in listOf("b", "a", "b", "C")) {
            activity.chooseShape(R.id.imageViewSelectText)
            // After the first text the list opens instead of the input; the neutral button
            // switches to the input.
            if (latestAlert().listView != null) press(DialogInterface.BUTTON_NEUTRAL)
            activity.enterText(text)
        }
        // The repeated "b" is stored once, and the order is case-sensitive string order: "C" (code
        // 67) comes before "a" (code 97).
        assertTrue(activity.textsFile().readText().contains("\"mTextsList\":[\"C\",\"a\",\"b\"]"))
    }

    @Test
    fun dayAndNightSwitchColoursIconsAndDialogs() {
        val activity = startMainActivity()
        // After one click on imageView5, the day look applies: white layout, dark text, and icons
        // and dialogs in day colours.
        activity.click(R.id.imageView5)

        assertEquals(Color.WHITE, (activity.findViewById<View>(R.id.mainLayout).background as ColorDrawable).color)
        assertEquals(activity.getColor(R.color.colorPrimaryDark), activity.findViewById<TextView>(R.id.textView).currentTextColor)
        assertEquals(R.drawable.ic_wb_sunny_orangelight_36dp, activity.icon(R.id.imageView5))
        assertEquals(R.drawable.ic_baseline_send_colorprimarydark_36dp, activity.icon(R.id.imageView2))
        activity.click(R.id.imageView8)
        assertEquals(Color.WHITE, (latestDialog().findViewById<View>(R.id.LLdialogSelectLineThicknessRoot).background as ColorDrawable).color)
        latestDialog().dismiss()

        // A second click gives the other look, and dialogs opened afterwards take its colours too.
        activity.click(R.id.imageView5)
        assertEquals(activity.getColor(R.color.colorPrimary), (activity.findViewById<View>(R.id.mainLayout).background as ColorDrawable).color)
        assertEquals(R.drawable.ic_brightness_3_orangelight_36dp, activity.icon(R.id.imageView5))
        assertEquals(R.drawable.ic_baseline_send_white_36dp, activity.icon(R.id.imageView2))
        activity.click(R.id.imageView7)
        assertEquals(activity.getColor(R.color.colorPrimaryDark), (latestDialog().findViewById<View>(R.id.LLdialogSelectShapeRoot).background as ColorDrawable).color)
    }
}
