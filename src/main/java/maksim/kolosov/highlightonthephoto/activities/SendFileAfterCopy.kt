/*
 * Shares a copied image: clears the running flag, closes the dialog, wraps the file in a
 * FileProvider content URI and starts an ACTION_SEND intent with read and write grants.
 */
package maksim.kolosov.highlightonthephoto.activities

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

internal fun MainActivity.sendFileAfterCopy(destFilePath: String) {
    mAsyncTaskIsRunning = false
    mAlertDialog.dismiss()

    val shareIntent = Intent(Intent.ACTION_SEND)

    val destFile = File(destFilePath)

    shareIntent.type = "image/*"


    // The authority string must match a provider declared for the app, and getUriForFile throws
    // IllegalArgumentException if the file lies outside that provider's configured paths.
    val uri: Uri = FileProvider

        .getUriForFile(

            mContext,

            "maksim.kolosov.highlightonthephoto.fileprovider",

            destFile

        )

    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

    // Without these grants, the receiving app could not open the content URI.
    shareIntent.addFlags(

        Intent.FLAG_GRANT_READ_URI_PERMISSION

                or Intent.FLAG_GRANT_WRITE_URI_PERMISSION

    )

    startActivity(shareIntent)
}
