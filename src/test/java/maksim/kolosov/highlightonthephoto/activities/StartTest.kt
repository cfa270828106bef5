/*
 * A Robolectric test of MainActivity's first screen: it checks the night background colour, which
 * controls are hidden and what the app writes on a first start.
 */
package maksim.kolosov.highlightonthephoto.activities

import android.graphics.drawable.ColorDrawable
import android.view.View
import java.io.File
import maksim.kolosov.highlightonthephoto.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startShowsNightColoursAndHidesTheEditingControls() {
        // setup() runs the activity through create, start and resume.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val night = activity.getColor(R.color.colorPrimary)
        assertEquals(night, (activity.findViewById<View>(R.id.mainLayout).background as ColorDrawable).color)
        for (id in listOf(R.id.textView, R.id.imageView7, R.id.imageView8, R.id.colorLayout, R.id.imageView2, R.id.imageView6)) {
            assertEquals(View.INVISIBLE, activity.findViewById<View>(id).visibility)
        }
        // GONE views take no layout space, while the INVISIBLE ones above still do.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.imageView9).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.regLayout).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imageView3).visibility)
        // Starting the activity is enough to create this database file.
        assertTrue(File(activity.getExternalFilesDir(null), "Databases/RateApplication.json").isFile)
    }
}
