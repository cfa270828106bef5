/*
 * Suspending wrapper that calls MainActivity's file copy and send-or-save step with flag false,
 * same as the Legacy wrapper.
 */
package maksim.kolosov.highlightonthephoto.activities

internal class SendOrSavePictureFileDialogAndroidQ(private val activity: MainActivity) {
    suspend operator fun invoke() {
        activity.asyncCopyFileAndSendOrSaveOnDevice(false)
    }
}
