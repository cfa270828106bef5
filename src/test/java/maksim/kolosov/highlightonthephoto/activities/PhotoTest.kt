/*
 * Tests the photo cycle of load, draw, adjust, accept and undo. Each step is a numbered JPEG:
 * 0.jpg is the loaded photo and 1.jpg the first drawn shape. Drawing a shape writes the next step
 * and shows the move controls (imageView9, regLayout). The arrows and corner drags change only the
 * on-screen preview. Accept redraws into that same step file, and undo deletes the newest step.
 * Touch coordinates are view pixels that the class comment's scale turns into picture pixels.
 */
package maksim.kolosov.highlightonthephoto.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import maksim.kolosov.highlightonthephoto.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** A 1000 x 800 photo shown 320 pixels wide: one view pixel is 3.125 picture pixels. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTest {

    /**
     * Same colour as in ChoicesTest: the stroke colour while no other colour is picked.
     */
    private val green = Color.rgb(0x1B, 0x5E, 0x20)

    private fun MainActivity.visibility(id: Int) = findViewById<View>(id).visibility

    /** Picture (100, 100) to (500, 400). */
    private fun MainActivity.drawRectangle() {
        click(R.id.imageView7)
        latestDialog().findViewById<View>(R.id.imageViewSelectRectangle).performClick()
        awaitNewPicture { touch(32f to 32f, 96f to 80f, 160f to 128f) }
    }

    @Test
    fun loadCopiesTheChosenPhotoAndShowsItAtScreenWidth() {
        val activity = startMainActivity()
        activity.click(R.id.imageView3)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        // A cancelled pick leaves nothing shown.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertNull(activity.shownBitmap())

        activity.loadPhoto()

        assertTrue(activity.picturesFile("0.jpg").isFile)
        assertEquals(activity.resources.displayMetrics.widthPixels, activity.shownBitmap()!!.width)
        // The 1000 x 800 photo at the 320-pixel screen width is 800 × 320 / 1000 = 256 high.
        assertEquals(256, activity.shownBitmap()!!.height)
        for (id in listOf(R.id.imageView7, R.id.colorLayout, R.id.imageView8, R.id.textView)) {
            assertEquals(View.VISIBLE, activity.visibility(id))
        }
        // Undo stays hidden while only step 0 exists.
        assertEquals(View.INVISIBLE, activity.visibility(R.id.imageView6))
    }

    @Test
    fun drawSavesTheCircleAsTheNextStepAndSwitchesToMove() {
        val activity = startMainActivity()
        activity.loadPhoto()

        // A touch that does not move gives a toast and writes no step.
        activity.touch(100f to 100f, 100f to 100f)
        assertEquals(activity.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.picturesFile("1.jpg").exists())

        // Centre (300, 300), radius 150 on the picture
        activity.awaitNewPicture { activity.touch(48f to 96f, 96f to 48f, 144f to 96f, 96f to 144f) }

        val step = activity.picturesFile("1.jpg")
        // (450, 300) and (300, 150) are one radius right of and above the centre, so they lie on
        // the stroke; the centre stays white.
        assertColorNear(green, pixelAt(step, 450, 300))
        assertColorNear(green, pixelAt(step, 300, 150))
        assertColorNear(Color.WHITE, pixelAt(step, 300, 300))
        assertEquals(View.VISIBLE, activity.visibility(R.id.imageView9))
        assertEquals(View.VISIBLE, activity.visibility(R.id.regLayout))
        assertEquals(View.INVISIBLE, activity.visibility(R.id.imageView7))
    }

    @Test
    fun arrowsAndCornerDragAdjustTheShapeOnScreen() {
        val activity = startMainActivity()
        activity.loadPhoto()
        activity.drawRectangle()
        // Both text views must be laid out with a width and end within the screen.
        for (id in listOf(R.id.textView2, R.id.textView3)) {
            val view = activity.findViewById<View>(id)
            val left = IntArray(2).also { view.getLocationOnScreen(it) }[0]
            assertTrue(view.width > 0 && left + view.width <= activity.resources.displayMetrics.widthPixels)
        }

        // 1 % of 1000: the left edge goes from 100 to 110, 35 on screen
        activity.clickAndAwaitPicture(R.id.imageView11)
        // 110 / 3.125 = 35.2, so column 35 is on the moved edge; column 30 is about 94 on the
        // picture, outside the shape.
        assertColorNear(green, activity.shownBitmap()!!.getPixel(35, 60))
        assertColorNear(Color.WHITE, activity.shownBitmap()!!.getPixel(30, 60))

        // The right-bottom corner (510, 400) is dragged by 100 picture pixels both ways
        activity.drag(163.2f to 128f, 195.2f to 160f)
        val preview = activity.shownBitmap()!!
        // The drag moves the right-bottom corner from (163.2, 128) to (195.2, 160) on screen, that
        // is to (610, 500) on the picture; the old right edge at 163 is white now.
        assertColorNear(green, preview.getPixel(195, 100))
        assertColorNear(Color.WHITE, preview.getPixel(163, 100))
        assertColorNear(green, preview.getPixel(100, 160))
        // The left edge at 35 and the top at 32 stay where they were.
        assertColorNear(green, preview.getPixel(35, 60))
        assertColorNear(green, preview.getPixel(100, 32))
    }

    @Test
    fun acceptRedrawsTheShapeWhereItStandsOnThePreviousStep() {
        val activity = startMainActivity()
        activity.loadPhoto()
        activity.drawRectangle()
        activity.clickAndAwaitPicture(R.id.imageView11)

        // Accept redraws over 1.jpg instead of adding 2.jpg; left edge 110 from the arrow, right
        // edge still 510.
        activity.clickAndAwaitPicture(R.id.imageView9)

        val step = activity.picturesFile("1.jpg")
        assertColorNear(green, pixelAt(step, 110, 300))
        assertColorNear(Color.WHITE, pixelAt(step, 100, 300))
        assertColorNear(green, pixelAt(step, 510, 300))
        assertFalse(activity.picturesFile("2.jpg").exists())
        assertEquals(View.VISIBLE, activity.visibility(R.id.imageView2))
        assertEquals(View.VISIBLE, activity.visibility(R.id.imageView6))
        assertEquals(View.VISIBLE, activity.visibility(R.id.imageView7))
        // After accept the draw controls return and the move control is gone.
        assertEquals(View.GONE, activity.visibility(R.id.imageView9))
    }

    @Test
    fun undoDeletesTheNewestStepAndShowsThePreviousPicture() {
        val activity = startMainActivity()
        activity.loadPhoto()
        activity.drawRectangle()
        activity.clickAndAwaitPicture(R.id.imageView9)

        activity.clickAndAwaitPicture(R.id.imageView6)

        assertFalse(activity.picturesFile("1.jpg").exists())
        assertTrue(activity.picturesFile("0.jpg").exists())
        // Column 32 is the rectangle's old left edge at 100 on the picture, white again once step
        // 1 is gone.
        assertColorNear(Color.WHITE, activity.shownBitmap()!!.getPixel(32, 60))
        assertEquals(View.INVISIBLE, activity.visibility(R.id.imageView6))
        assertEquals(View.VISIBLE, activity.visibility(R.id.imageView7))
    }
}
