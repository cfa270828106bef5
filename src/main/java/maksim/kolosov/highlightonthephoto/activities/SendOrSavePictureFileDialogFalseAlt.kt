package maksim.kolosov.highlightonthephoto.activities

internal class SendOrSavePictureFileDialogFalseAlt(private val activity: MainActivity) {
    /**
     * Must run inside a coroutine; always passes false to the activity.
     */
    suspend operator fun invoke() {
        activity.asyncCopyFileAndSendOrSaveOnDevice(false)
    }
}
