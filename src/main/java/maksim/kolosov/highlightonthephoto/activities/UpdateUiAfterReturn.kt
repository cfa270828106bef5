/*
 * Clears the running flag, closes the dialog only when flagged, then refreshes the UI.
 */
package maksim.kolosov.highlightonthephoto.activities

private fun MainActivity.updateUiAfterReturnToPreviousStep(showDialogPleaseWait: Boolean) {

    mAsyncTaskIsRunning = false

    if (showDialogPleaseWait) {
        mAlertDialog.dismiss()
    }

    updateUI()
}
