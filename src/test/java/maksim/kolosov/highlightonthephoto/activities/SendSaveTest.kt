/*
 * Robolectric tests that drive MainActivity from an edited photo through the name dialog behind
 * imageView2, then either share a copy through a FileProvider intent or save it into MediaStore.
 * editedPicture builds the shared starting state: a loaded photo, one rectangle and the accepted
 * step. typeName, awaitStarted and savedUri hold the repeated dialog, intent and URI steps. The
 * app finishes its work off the main thread, so each check first waits for a started activity, a
 * toast or a redraw.
 */
package maksim.kolosov.highlightonthephoto.activities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import maksim.kolosov.highlightonthephoto.R
import maksim.kolosov.highlightonthephoto.databases.DatabaseMaster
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

/**
 * Native graphics mode makes bitmaps really encode and decode, so file lengths and decoded sizes
 * can be compared.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SendSaveTest {

    /** A photo with one accepted rectangle: step 1 is the picture to send. */
    private fun editedPicture(): MainActivity {
        val activity = startMainActivity()
        activity.loadPhoto()
        // The touch runs in view pixels from (32, 32) to (160, 128) and drags out one rectangle.
        activity.awaitNewPicture { activity.touch(32f to 32f, 160f to 128f) }
        // Accepting the rectangle is what makes step 1 (1.jpg) the picture that later checks
        // compare against.
        activity.clickAndAwaitPicture(R.id.imageView9)
        return activity
    }

    /**
     * The JSON file where the app keeps the latest used name and the list of stored names.
     */
    private fun MainActivity.namesFile() = File(getExternalFilesDir(null), "Databases/FilesNamesDictionary.json")

    private fun MainActivity.typeName(name: String, button: Int) {
        latestDialog().findViewById<EditText>(R.id.input_text).setText(name)
        press(button)
    }

    /**
     * peekNextStartedActivity leaves the intent in the queue, while nextStartedActivity removes
     * it, so a second call waits for a fresh intent.
     */
    private fun MainActivity.awaitStarted(): Intent {
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * The URI the tests expect the first MediaStore insert to receive.
     */
    private fun MainActivity.savedUri() = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/1")

    @Test
    fun sendCopiesTheStepUnderTheTypedNameAndSharesItThroughTheFileProvider() {
        // An empty file, as an interrupted write leaves it, reads as no saved names
        emptyDatabaseFile("FilesNamesDictionary.json")
        val activity = editedPicture()
        // The send button only shows once a step has been accepted.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imageView2).visibility)

        activity.click(R.id.imageView2)
        // With no stored names the button opens the plain name input, prefilled with the default
        // picture name.
        assertEquals(activity.getString(R.string.file_name_colon), latestDialog().findViewById<TextView>(R.id.input_text_title).text.toString())
        assertEquals(View.VISIBLE, latestDialog().findViewById<View>(R.id.file_extension_view).visibility)
        assertEquals(activity.getString(R.string.picture), latestDialog().findViewById<EditText>(R.id.input_text).text.toString())
        // The positive button is Send.
        activity.typeName("report", DialogInterface.BUTTON_POSITIVE)

        val send = activity.awaitStarted()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("maksim.kolosov.highlightonthephoto.fileprovider", uri.authority)
        assertTrue(uri.path!!.endsWith("report.jpg"))
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val copy = File(activity.getExternalFilesDir("Pictures"), "PicturesToSend/report.jpg")
        // Equal lengths show that the copy is step 1 unchanged.
        assertEquals(activity.picturesFile("1.jpg").length(), copy.length())
        // The empty file is replaced, and "report" is now both the latest name and the only stored
        // one.
        assertTrue(activity.namesFile().readText().contains("{\"mLatestUsedFileName\":\"report\",\"mFilesNamesList\":[\"report\"]}"))
    }

    @Test
    fun storedNamesArePickedFromTheListAndCanBeRemoved() {
        val activity = editedPicture()
        activity.click(R.id.imageView2)
        activity.typeName("b", DialogInterface.BUTTON_POSITIVE)
        activity.awaitStarted()
        activity.click(R.id.imageView2)
        // Once a name is stored, the button opens the list, and its neutral button leads to the
        // name input.
        press(DialogInterface.BUTTON_NEUTRAL)
        activity.typeName("a", DialogInterface.BUTTON_POSITIVE)
        activity.awaitStarted()

        // The list shows the names with ".jpg", sorted, the latest one checked
        activity.click(R.id.imageView2)
        val list = latestAlert().listView
        assertEquals(listOf("a.jpg", "b.jpg"), listedItems())
        // Index 0 is "a", the latest name used.
        assertEquals(0, list.checkedItemPosition)
        // Picking "b" and applying it makes "b" the latest name.
        shadowOf(list).performItemClick(1)
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.namesFile().readText().contains("\"mLatestUsedFileName\":\"b\""))

        // Apply opens the Send/Save dialog titled with the file name; Send shares it
        assertEquals("b.jpg", latestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        // The positive button of the Send/Save dialog is Send.
        press(DialogInterface.BUTTON_POSITIVE)
        val uri = activity.awaitStarted().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(uri.path!!.endsWith("b.jpg"))

        // Remove drops the checked name and shows the list again
        activity.click(R.id.imageView2)
        // The negative button of the list is Remove, which drops the checked "b".
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("a.jpg"), listedItems())
        assertTrue(activity.namesFile().readText().contains("\"mFilesNamesList\":[\"a\"]"))
    }

    @Test
    fun emptyAndRejectedNamesGiveTheirToastsAndSendNothing() {
        val activity = editedPicture()
        activity.click(R.id.imageView2)
        // An empty name stops at its toast.
        activity.typeName("", DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.file_name_was_not_entered), ShadowToast.getTextOfLatestToast())
        activity.click(R.id.imageView2)
        // The negative button (Save) meets the same check and rejects "a/b".
        activity.typeName("a/b", DialogInterface.BUTTON_NEGATIVE)
        assertEquals(activity.getString(R.string.incorrect_file_name_was_entered), ShadowToast.getTextOfLatestToast())

        // Neither rejection starts an intent, stores a name or inserts a row.
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertFalse(activity.namesFile().exists())
        assertTrue(shadowOf(activity.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun saveWritesTheJpegIntoMediaStoreUnderPicturesAndSaysSo() {
        val activity = editedPicture()
        val written = ByteArrayOutputStream()
        // Captures the bytes the app writes to the expected MediaStore URI.
        shadowOf(activity.contentResolver).registerOutputStream(activity.savedUri(), written)

        activity.click(R.id.imageView2)
        activity.typeName("report", DialogInterface.BUTTON_NEGATIVE)
        // The save runs off the main thread, so the test waits for its toast.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(activity.getString(R.string.file_saved_in_pictures_highlight_on_the_photo), ShadowToast.getTextOfLatestToast())
        val values = shadowOf(activity.contentResolver).insertStatements.single().contentValues
        assertEquals("report.jpg", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("Pictures/Highlight_on_the_photo", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        val saved = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size())
        // The saved JPEG keeps the photo's full 1000 x 800 size, not the size of the view.
        assertEquals(1000, saved.width)
        assertEquals(800, saved.height)
    }

    @Test
    fun aFailedWriteFromTheSendSaveDialogSaysTheSaveFailed() {
        val activity = editedPicture()
        activity.click(R.id.imageView2)
        // The first send stores a name, so the next click opens the list.
        activity.typeName("report", DialogInterface.BUTTON_POSITIVE)
        activity.awaitStarted()
        // From here on, opening an output stream for the saved URI fails.
        shadowOf(activity.contentResolver).registerOutputStreamSupplier(activity.savedUri()) { throw IOException("no room") }

        activity.click(R.id.imageView2)
        // Apply in the list opens the Send/Save dialog, and its negative button is Save.
        press(DialogInterface.BUTTON_POSITIVE)
        press(DialogInterface.BUTTON_NEGATIVE)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(activity.getString(R.string.failed_to_save_file), ShadowToast.getTextOfLatestToast())
        // After the failure the inserted row is deleted again.
        assertEquals(activity.savedUri(), shadowOf(activity.contentResolver).deleteStatements.single().uri)
    }

    @Test
    fun onlyNamesTheFileSystemTakesAreAcceptable() {
        val databaseMaster = DatabaseMaster(startMainActivity())
        assertTrue(databaseMaster.folderNameIsAcceptable("report 1"))
        // The trial folder is removed again, so the same name passes twice
        assertTrue(databaseMaster.folderNameIsAcceptable("report 1"))
        // Path separators, a NUL character and ".." are all rejected.
        assertFalse(databaseMaster.folderNameIsAcceptable("a/b"))
        assertFalse(databaseMaster.folderNameIsAcceptable("a\\b"))
        assertFalse(databaseMaster.folderNameIsAcceptable("a\u0000b"))
        assertFalse(databaseMaster.folderNameIsAcceptable(".."))
    }
}
