/*
 * Refreshes the UI after drawing and closes the dialog only when flagged; mAsyncTaskIsRunning is
 * left unchanged.
 */
package maksim.kolosov.highlightonthephoto.activities

internal fun MainActivity.updateUiAfterDraw(showDialogPleaseWait: Boolean) {

    if (showDialogPleaseWait) {
        mAlertDialog.dismiss()
    }

    updateUI()
}
