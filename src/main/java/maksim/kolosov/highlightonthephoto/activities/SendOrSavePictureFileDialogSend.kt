/*
 * Suspending wrapper that calls MainActivity's file copy and send-or-save step with flag true,
 * unlike the AndroidQ and Legacy wrappers.
 */
package maksim.kolosov.highlightonthephoto.activities

internal class SendOrSavePictureFileDialogSend(private val activity: MainActivity) {
    suspend operator fun invoke() {
        activity.asyncCopyFileAndSendOrSaveOnDevice(true)
    }
}
