package maksim.kolosov.highlightonthephoto.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class BitmapUtil {


    /**
     * Decodes the file; a missing or unreadable file gives null.
     */
    public static Bitmap readBitmapFromFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Writes the bitmap as JPEG of quality 100, or as PNG when asPng is true. A failed write throws
     * UncheckedIOException.
     */
    public static void writeBitmapToFile(Bitmap bitmap, String filePath, boolean asPng) {
        try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
            bitmap.compress(asPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Scales the bitmap to the given width and keeps its aspect ratio, e.g. 2000x1000 to width 500
     * gives 500x250.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Turns the bitmap by the given degrees, clockwise for positive values.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
