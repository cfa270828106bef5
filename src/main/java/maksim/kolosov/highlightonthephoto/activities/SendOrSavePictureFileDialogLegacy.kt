/*
 * Suspending wrapper that calls MainActivity's file copy and send-or-save step with flag false,
 * same as the AndroidQ wrapper.
 */
package maksim.kolosov.highlightonthephoto.activities

internal class SendOrSavePictureFileDialogLegacy(private val activity: MainActivity) {
    suspend operator fun invoke() {
        activity.asyncCopyFileAndSendOrSaveOnDevice(false)
    }
}
