/*
 * Tests MainActivity's app-info dialog, the rating prompt that back press shows when a reminder is
 * due, and cleanup when the activity is destroyed. Rate state is saved and loaded through
 * RateApplicationDatabaseMaster on the application context. startWithReminderDue saves a state
 * before startMainActivity, and rateState reads the stored state after each dialog button. Each
 * started activity acts on the latest dialog, so the steps of a test must run in order.
 */
package maksim.kolosov.highlightonthephoto.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import java.io.File
import java.time.Duration
import java.util.Date
import java.util.Locale
import maksim.kolosov.highlightonthephoto.R
import maksim.kolosov.highlightonthephoto.databases.RateApplicationDatabaseMaster
import maksim.kolosov.highlightonthephoto.models.RateApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InfoBackLeaveTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000.
     */
    private val day = 86400000L

    private fun rateState() = RateApplicationDatabaseMaster(RuntimeEnvironment.getApplication()).loadRateApplication()

    /** Stores a reminder time in the past, not rated yet, then starts the app. */
    private fun startWithReminderDue(): MainActivity {
        val state = RateApplication()
        // One day in the past, so the reminder is already due at start.
        state.setTimeToRemindInMillis(Date().time - day)
        RateApplicationDatabaseMaster(RuntimeEnvironment.getApplication()).saveRateApplication(state)
        return startMainActivity()
    }

    @Test
    fun appInfoShowsTheVersionAndOpensRateShareAndOtherApps() {
        val activity = startMainActivity()
        activity.click(R.id.imageView4)
        val info = latestAlert()
        assertEquals(activity.getString(R.string.app_name), info.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        val message = info.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message.contains("1.4.3.0"))
        assertTrue(message.contains("03.10.2021"))

        // The positive button opens the app page as ACTION_VIEW, and the negative button shares
        // the full link as plain text.
        press(DialogInterface.BUTTON_POSITIVE)
        val rate = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(RateApplication.getAppLink(), rate.dataString)

        activity.click(R.id.imageView4)
        press(DialogInterface.BUTTON_NEGATIVE)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/*", share.type)
        assertEquals(RateApplication.getAppFullLink(), share.getStringExtra(Intent.EXTRA_TEXT))

        // The default locale is restored in finally so the language switch cannot leak into later
        // tests in the same JVM.
        val locale = Locale.getDefault()
        try {
            for ((language, site) in listOf("en" to "https://apps-author.example/android-apps", "ru" to "https://ru.apps-author.example/android-apps")) {
                // The neutral button's link depends on the default locale's language.
                Locale.setDefault(Locale(language))
                activity.click(R.id.imageView4)
                press(DialogInterface.BUTTON_NEUTRAL)
                assertEquals(site, shadowOf(activity).nextStartedActivity.dataString)
            }
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun backFinishesAtOnceOnAFirstStartAndAsksForARatingWhenTheReminderIsDue() {
        // An empty file, as an interrupted write leaves it, reads as a first start
        emptyDatabaseFile("RateApplication.json")
        val first = startMainActivity()
        val remindAt = rateState().timeToRemindInMillis
        // A first start sets the reminder 14 days after the moment it ran, which falls after 13
        // days from now and no later than 14.
        assertTrue(remindAt > Date().time + 13 * day && remindAt <= Date().time + 14 * day)
        // A reminder that is not due gives no dialog, so back finishes at once.
        first.onBackPressed()
        assertTrue(first.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())

        val rate = startWithReminderDue()
        rate.onBackPressed()
        assertFalse(rate.isFinishing)
        // The prompt cannot be cancelled, so leaving needs one of its three buttons.
        assertFalse(shadowOf(latestAlert()).isCancelable)
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(rateState().isRatePerformed)
        assertEquals(RateApplication.getAppLink(), shadowOf(rate).nextStartedActivity.dataString)
        assertTrue(rate.isFinishing)

        val later = startWithReminderDue()
        later.onBackPressed()
        // The negative button postpones the reminder by more than 13 days again without marking
        // the app as rated.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(rateState().isRatePerformed)
        assertTrue(rateState().timeToRemindInMillis > Date().time + 13 * day)
        assertTrue(later.isFinishing)

        val done = startWithReminderDue()
        done.onBackPressed()
        // The neutral button marks the app as rated, shows thanks and finishes.
        press(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(rateState().isRatePerformed)
        assertEquals(done.getString(R.string.thanks_exclamation), ShadowToast.getTextOfLatestToast())
        assertTrue(done.isFinishing)
    }

    @Test
    fun leavingDeletesTheStepsAndTheFilesToSendAndStopsThePromoTimer() {
        // Built through a controller so the test can drive pause, stop and destroy itself.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.loadPhoto()
        activity.awaitNewPicture { activity.touch(32f to 32f, 160f to 128f) }
        val toSend = File(activity.getExternalFilesDir("Pictures"), "PicturesToSend/old.jpg")
        toSend.writeText("x")

        controller.pause().stop().destroy()
        // Nothing is left waiting on the main looper, the next promo included
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // A zero time for the next scheduled task means the main looper has nothing queued.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)

        // Both the loaded photo step and the drawn step are deleted along with the files to send.
        assertFalse(activity.picturesFile("0.jpg").exists())
        assertFalse(activity.picturesFile("1.jpg").exists())
        assertFalse(toSend.exists())
    }
}
