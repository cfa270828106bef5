/*
 * Suspending wrapper, invoked like a function, that forwards to MainActivity's bitmap drawing and
 * resized image view load.
 */
package maksim.kolosov.highlightonthephoto.activities

internal class FinishDrawing(private val activity: MainActivity) {
    suspend operator fun invoke() {
        activity.asyncDrawOnBitmapAndLoadResizedBitmapToImageView()
    }
}
