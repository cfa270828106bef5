package maksim.kolosov.highlightonthephoto.activities

import android.graphics.Point
import android.view.View
import maksim.kolosov.highlightonthephoto.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The rules under the touch and the adjusting controls, on a 1000 x 800 photo (one view pixel is 3.125 picture pixels). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShapeRulesTest {

    private fun startWith(shapeId: Int): MainActivity {
        val activity = startMainActivity()
        activity.loadPhoto()
        activity.click(R.id.imageView7)
        latestDialog().findViewById<View>(shapeId).performClick()
        return activity
    }

    /** left, top, right, bottom of the shape's points */
    private fun MainActivity.box() = listOf(mDrawPoints.minOf { it.x }, mDrawPoints.minOf { it.y },
        mDrawPoints.maxOf { it.x }, mDrawPoints.maxOf { it.y })

    @Test
    fun theFingerGrabsAnEdgeTheWholeShapeOrTheCircleOutline() {
        val activity = startWith(R.id.imageViewSelectRectangle)
        activity.awaitNewPicture { activity.touch(32f to 32f, 96f to 80f, 160f to 128f) }

        // On the top edge (300, 100): only the top moves, by 50
        activity.drag(96f to 32f, 96f to 48f)
        assertEquals(listOf(100, 150, 500, 400), activity.box())
        // Inside, away from the edges: the whole shape moves
        activity.drag(96f to 96f, 128f to 96f)
        assertEquals(listOf(200, 150, 600, 400), activity.box())

        val circle = startWith(R.id.imageViewSelectCircle)
        circle.awaitNewPicture { circle.touch(48f to 96f, 96f to 48f, 144f to 96f, 96f to 144f) }
        // On the outline at (450, 300): the centre stays and the radius follows the finger to 200
        circle.drag(144f to 96f, 160f to 96f)
        assertEquals(listOf(100, 100, 500, 500), circle.box())
    }

    @Test
    fun minusShrinksNoFurtherThanTheSmallestSize() {
        // A rectangle 14 wide: one step takes it to 10, the next does nothing
        val rectangle = startWith(R.id.imageViewSelectRectangle)
        rectangle.awaitNewPicture { rectangle.touch(32f to 32f, 36.48f to 64f) }
        rectangle.clickAndAwaitPicture(R.id.textView2)
        assertEquals(listOf(102, 102, 112, 198), rectangle.box())
        rectangle.click(R.id.textView2)
        assertEquals(listOf(102, 102, 112, 198), rectangle.box())

        // A line 30 long: one step of 10 takes it to 20, the shortest
        val line = startWith(R.id.imageViewSelectLine)
        line.awaitNewPicture { line.touch(32f to 32f, 41.6f to 32f) }
        line.clickAndAwaitPicture(R.id.textView2)
        assertEquals(listOf(Point(105, 100), Point(125, 100)), line.mDrawPoints)
        line.click(R.id.textView2)
        assertEquals(listOf(Point(105, 100), Point(125, 100)), line.mDrawPoints)

        // A circle 24 across: one step takes it to 20 across, the next does nothing
        val circle = startWith(R.id.imageViewSelectCircle)
        circle.awaitNewPicture { circle.touch(32f to 35.84f, 35.84f to 32f, 39.68f to 35.84f, 35.84f to 39.68f) }
        circle.clickAndAwaitPicture(R.id.textView2)
        assertEquals(listOf(102, 102, 122, 122), circle.box())
        circle.click(R.id.textView2)
        assertEquals(listOf(102, 102, 122, 122), circle.box())

        // A freeform line is not resized at all
        val free = startWith(R.id.imageViewSelectCustomLine)
        free.awaitNewPicture { free.touch(32f to 32f, 64f to 48f, 96f to 32f) }
        val before = free.mDrawPoints.toList()
        free.click(R.id.textView2)
        free.click(R.id.textView3)
        assertEquals(before, free.mDrawPoints)
    }
}
