/*
 * Clears the running flag, always closes the dialog, then refreshes the UI.
 */
package maksim.kolosov.highlightonthephoto.activities

internal fun MainActivity.updateUiAfterUpload() {

    mAsyncTaskIsRunning = false

    mAlertDialog.dismiss()

    updateUI()
}
