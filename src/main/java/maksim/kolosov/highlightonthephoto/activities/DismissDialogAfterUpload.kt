/*
 * Clears MainActivity's running-task flag, then closes its alert dialog without refreshing the UI.
 */
package maksim.kolosov.highlightonthephoto.activities

private fun MainActivity.dismissDialogAfterUpload() {

    mAsyncTaskIsRunning = false

    mAlertDialog.dismiss()
}
