/*
 * Suspending wrapper, invoked like a function, that forwards to MainActivity's resized-base-bitmap
 * redraw and image view load.
 */
package maksim.kolosov.highlightonthephoto.activities

internal class ApplyMove(private val activity: MainActivity) {
    suspend operator fun invoke() {
        activity.asyncDrawOnBaseResizedBitmapAndLoadResizedBitmapToImageView()
    }
}
