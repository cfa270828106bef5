/*
 * Tests the promo screens with Robolectric's paused main looper, which idleFor advances to let
 * timers fire. The first test checks MainActivity's repeating promo timer across pause and resume.
 * checkPromo runs one promo activity through three cases: open then wait, wait then close, and
 * wait for the timeout.
 */
package maksim.kolosov.highlightonthephoto.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import java.time.Duration
import maksim.kolosov.highlightonthephoto.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromoTest {

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun aPromoOpensEvery50SecondsOnlyWhileTheAppIsInTheForeground() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Nothing by 49 seconds; the first promo starts at the 50th second.
        idleFor(49)
        assertNull(shadowOf(activity).nextStartedActivity)
        idleFor(1)
        val promos = listOf(ChessPromoActivity::class.java, PhotoReportPromoActivity::class.java,
            RoundPicturePromoActivity::class.java, WebsitePromoActivity::class.java).map { it.name }
        // Any of the four promo activities counts, since the test does not fix which one is
        // chosen.
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className in promos)

        controller.pause()
        // While paused, a full 50 seconds starts no promo.
        idleFor(50)
        assertNull(shadowOf(activity).nextStartedActivity)
        controller.resume()
        // After resume the next promo starts within 50 seconds.
        idleFor(50)
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className in promos)
    }

    /**
     * For the first three seconds the close icon is hidden, and neither it nor back finishes the
     * promo; the link opens at once but the screen stays.
     */
    private fun checkPromo(promo: Class<out AppCompatActivity>, close: Int, open: Int, link: (String) -> Boolean) {
        val activity = Robolectric.buildActivity(promo).setup().get()
        val closeIcon = activity.findViewById<View>(close)
        assertEquals(View.INVISIBLE, closeIcon.visibility)
        closeIcon.performClick()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(open).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The data string is the failure message, so a wrong link shows in the test output.
        assertTrue(opened.dataString, link(opened.dataString!!))
        assertFalse(activity.isFinishing)

        idleFor(3)
        assertEquals(View.VISIBLE, closeIcon.visibility)
        // The open text was pushed before, so the promo closes as soon as it may
        assertTrue(activity.isFinishing)

        val second = Robolectric.buildActivity(promo).setup().get()
        idleFor(3)
        // Once the icon shows after three seconds, closing finishes the promo.
        second.findViewById<View>(close).performClick()
        assertTrue(second.isFinishing)

        val third = Robolectric.buildActivity(promo).setup().get()
        idleFor(24)
        // Left alone, the promo stays for 24 seconds and finishes at 25.
        assertFalse(third.isFinishing)
        idleFor(1)
        assertTrue(third.isFinishing)
    }

    @Test
    fun eachPromoWaitsThreeSecondsBeforeClosingOpensItsLinkAndEndsAfter25Seconds() {
        checkPromo(ChessPromoActivity::class.java, R.id.imageViewChessPromoClose, R.id.textViewChessPromoOpenAppPage) {
            // Only the start of the link is checked here; the other three must match in full.
            it.startsWith("market://details?id=com.example.chess")
        }
        checkPromo(PhotoReportPromoActivity::class.java, R.id.imageViewPhotoReportPromoClose, R.id.textViewPhotoReportPromoOpenAppPage) {
            it == "market://details?id=com.example.mobilephotoreport"
        }
        checkPromo(RoundPicturePromoActivity::class.java, R.id.imageViewRoundPicturePromoClose, R.id.textViewRoundPicturePromoOpenAppPage) {
            it == "market://details?id=com.example.roundedcornersphoto"
        }
        checkPromo(WebsitePromoActivity::class.java, R.id.imageViewWebsitePromoClose, R.id.textViewWebsitePromoOpenAppPage) {
            it == "https://devsite.example"
        }
    }
}
