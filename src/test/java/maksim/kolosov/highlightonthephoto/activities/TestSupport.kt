package maksim.kolosov.highlightonthephoto.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import maksim.kolosov.highlightonthephoto.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Idles the main looper until the condition holds, while the app's coroutines run on their threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

fun startMainActivity(): MainActivity {
    // FileProvider keeps its roots in a static cache, while every test has folders of its own
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Leaves an empty file in the Databases folder before the app starts. */
fun emptyDatabaseFile(name: String) =
    File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Databases").apply { mkdirs() }.resolve(name).writeText("")

fun MainActivity.shownBitmap(): Bitmap? =
    (findViewById<ImageView>(R.id.imageView).drawable as? BitmapDrawable)?.bitmap

/** Runs the action and waits until the photo view shows a new picture. */
fun MainActivity.awaitNewPicture(action: () -> Unit) {
    val before = shownBitmap()
    action()
    waitUntil { shownBitmap() != null && shownBitmap() !== before }
}

fun MainActivity.picturesFile(name: String) = File(getExternalFilesDir("Pictures"), name)

/** Writes a JPEG of one colour and hands it to the picker's result, as the gallery would. */
fun MainActivity.loadPhoto(width: Int = 1000, height: Int = 800, color: Int = Color.WHITE) {
    val photo = File(cacheDir, "photo.jpg")
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(color)
    FileOutputStream(photo).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    findViewById<ImageView>(R.id.imageView3).performClick()
    val pick = shadowOf(this).nextStartedActivityForResult
    shadowOf(this).clearNextStartedActivities()
    awaitNewPicture {
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    }
}

/**
 * Sends a finger down at the first point, moves through the middle ones and lifts at the last (view
 * pixels); each event is handed to send, which by default just sends it.
 */
fun MainActivity.touch(vararg points: Pair<Float, Float>, send: (() -> Unit) -> Unit = { it() }) {
    val view = findViewById<ImageView>(R.id.imageView)
    val time = SystemClock.uptimeMillis()
    points.forEachIndexed { i, (x, y) ->
        val action = when (i) {
            0 -> MotionEvent.ACTION_DOWN
            points.size - 1 -> MotionEvent.ACTION_UP
            else -> MotionEvent.ACTION_MOVE
        }
        send { view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0)) }
    }
}

/** Touches the points one event at a time, waiting for each redraw of the picture. */
fun MainActivity.drag(vararg points: Pair<Float, Float>) = touch(*points) { event -> awaitNewPicture(event) }

fun MainActivity.click(id: Int) {
    findViewById<android.view.View>(id).performClick()
}

fun MainActivity.clickAndAwaitPicture(id: Int) = awaitNewPicture { click(id) }

fun pixelAt(file: File, x: Int, y: Int): Int = BitmapFactory.decodeFile(file.path).getPixel(x, y)

/** JPEG shifts colours a little, so each channel may differ by a small amount. */
fun assertColorNear(expected: Int, actual: Int) {
    val near = Math.abs(Color.red(expected) - Color.red(actual)) < 48 &&
        Math.abs(Color.green(expected) - Color.green(actual)) < 48 &&
        Math.abs(Color.blue(expected) - Color.blue(actual)) < 48
    assertTrue("expected #%08X, got #%08X".format(expected, actual), near)
}

fun latestDialog(): android.app.Dialog = ShadowDialog.getLatestDialog()

fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

/** Dialog buttons answer through the main looper. */
fun press(button: Int) {
    latestAlert().getButton(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The entries of the latest list dialog. */
fun listedItems() = latestAlert().listView.let { list -> (0 until list.adapter.count).map { list.adapter.getItem(it) } }
