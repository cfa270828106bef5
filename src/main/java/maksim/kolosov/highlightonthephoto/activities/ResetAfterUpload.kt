/*
 * Resets MainActivity's bitmap size, resized bitmap, mode and draw points, clears the running
 * flag, closes the dialog, then refreshes the UI.
 */
package maksim.kolosov.highlightonthephoto.activities

import maksim.kolosov.highlightonthephoto.enums.UserActionMode

private fun MainActivity.resetAfterUpload() {

    mCurrentBitmapWidth = 0

    mCurrentBitmapHeight = 0

    mResizedBitmap = null

    mUserActionMode = UserActionMode.DRAW

    mDrawPoints = ArrayList()

    mAsyncTaskIsRunning = false

    mAlertDialog.dismiss()

    // Runs last, so the refresh sees every field already reset.
    updateUI()
}
