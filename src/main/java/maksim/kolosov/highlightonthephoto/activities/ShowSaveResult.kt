package maksim.kolosov.highlightonthephoto.activities

import android.widget.Toast
import kotlin.jvm.internal.Ref
import maksim.kolosov.highlightonthephoto.R

/**
 * A true element shows a long saved-in-pictures message; false shows a short failure message.
 */
private fun MainActivity.showSaveResult(success: Ref.BooleanRef) {

    mAsyncTaskIsRunning = false

    mAlertDialog.dismiss()

    if (success.element) {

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
