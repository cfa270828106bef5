/*
 * Robolectric tests of DatabaseMaster's file helpers: turning a picture and formatting a file
 * size. Pictures are written through getPhotoFilePath, so they sit where turnPicture looks them
 * up. A .jpg in either case only gets its EXIF orientation tag changed, while other files, .jpeg
 * included, are decoded, rotated and written again.
 */
package maksim.kolosov.highlightonthephoto.databases

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DatabaseMasterTest {

    /**
     * Built on the application context, with no activity needed.
     */
    private val databaseMaster = DatabaseMaster(RuntimeEnvironment.getApplication())

    /** 40 x 20: red on the left half, blue on the right. */
    private fun writePicture(name: String, format: Bitmap.CompressFormat) {
        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        for (x in 0 until 40) for (y in 0 until 20) bitmap.setPixel(x, y, if (x < 20) Color.RED else Color.BLUE)
        // The picture is written to the same path that turnPicture and orientation read.
        FileOutputStream(databaseMaster.getPhotoFilePath(name)).use { bitmap.compress(format, 100, it) }
    }

    private fun orientation(name: String) =
        ExifInterface(databaseMaster.getPhotoFilePath(name)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)

    @Test
    fun turnPictureSetsTheExifTagOfAJpgAndReencodesAnyOtherPicture() {
        writePicture("a.jpg", Bitmap.CompressFormat.JPEG)
        // Turning a .jpg leaves the pixels alone, so the width stays 40 while only the tag
        // changes.
        databaseMaster.turnPicture("a.jpg", true)
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, orientation("a.jpg"))
        // Turns add up: two clockwise turns give 180.
        databaseMaster.turnPicture("a.jpg", true)
        assertEquals(ExifInterface.ORIENTATION_ROTATE_180, orientation("a.jpg"))
        assertEquals(40, BitmapFactory.decodeFile(databaseMaster.getPhotoFilePath("a.jpg")).width)

        // The extension is matched without regard to case, and one counter-clockwise turn from no
        // tag gives 270.
        writePicture("b.JPG", Bitmap.CompressFormat.JPEG)
        databaseMaster.turnPicture("b.JPG", false)
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, orientation("b.JPG"))

        // Clockwise, the left half goes to the top
        writePicture("c.png", Bitmap.CompressFormat.PNG)
        // A PNG is re-encoded, so width and height swap to 20 x 40.
        databaseMaster.turnPicture("c.png", true)
        val turned = BitmapFactory.decodeFile(databaseMaster.getPhotoFilePath("c.png"))
        assertEquals(20, turned.width)
        assertEquals(40, turned.height)
        // A y of 5 is in the top half, where the red comes after a clockwise turn.
        assertTrue(Color.red(turned.getPixel(10, 5)) > 200 && Color.blue(turned.getPixel(10, 5)) < 60)
        assertTrue(Color.blue(turned.getPixel(10, 35)) > 200 && Color.red(turned.getPixel(10, 35)) < 60)
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, orientation("c.png"))

        // The .jpeg extension is not treated as .jpg, so its pixels turn and the height becomes
        // 40.
        writePicture("d.jpeg", Bitmap.CompressFormat.JPEG)
        databaseMaster.turnPicture("d.jpeg", false)
        assertEquals(40, BitmapFactory.decodeFile(databaseMaster.getPhotoFilePath("d.jpeg")).height)
    }

    @Test
    fun fileSizeStringCountsInStepsOf1024RoundedToOneDecimal() {
        // Writes a file of the given length and formats its size.
        fun size(bytes: Int): String {
            val file = File(databaseMaster.picturesDirectory, "size")
            file.writeBytes(ByteArray(bytes))
            return databaseMaster.fileSizeString(file.path)
        }
        assertEquals("1023 b", size(1023))
        assertEquals("1.0 kb", size(1024))
        assertEquals("1.5 kb", size(1536))
        // 5347737 / 1048576 is about 5.0999, which rounds to 5.1 rather than being cut to 5.0.
        assertEquals("5.1 Mb", size(5347737))
        // A missing file reports "0 b".
        assertEquals("0 b", databaseMaster.fileSizeString(File(databaseMaster.picturesDirectory, "none").path))
    }
}
