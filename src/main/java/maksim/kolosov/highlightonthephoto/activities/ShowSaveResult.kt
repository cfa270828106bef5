/*
 * Ends a save task by clearing the running flag and closing the dialog, then reports the outcome
 * in a toast built from mContext.
 */
package maksim.kolosov.highlightonthephoto.activities

import android.widget.Toast
import maksim.kolosov.highlightonthephoto.R

/**
 * True shows a long saved-in-pictures message; false shows a short failure message.
 */
internal fun MainActivity.showSaveResult(success: Boolean) {

    // The flag and the dialog are cleared before any toast, whichever branch follows.
    mAsyncTaskIsRunning = false

    mAlertDialog.dismiss()

    if (success) {

        Toast.makeText(
            mContext,
            mContext.getString(R.string.file_saved_in_pictures_highlight_on_the_photo),
            Toast.LENGTH_LONG
        ).show()

    } else {

        Toast.makeText(
            mContext,
            mContext.getString(R.string.failed_to_save_file),
            Toast.LENGTH_SHORT
        ).show()
    }
}
