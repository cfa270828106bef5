package maksim.kolosov.highlightonthephoto.activities

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import maksim.kolosov.highlightonthephoto.R
import maksim.kolosov.highlightonthephoto.databases.DatabaseMaster
import maksim.kolosov.highlightonthephoto.utils.BitmapUtil

class MainActivity : AppCompatActivity() {
    private var mCurrentBitmap: Bitmap? = null
    private lateinit var mDatabaseMaster: DatabaseMaster
    lateinit var mAlertDialog: AlertDialog
    var mAsyncTaskIsRunning = false
    private var mCurrentBitmapIndex = 0
    private lateinit var mFileName: String
    /*Save a file to the local device. If is send is true, the file does not save
    in the Pictures folder and it is send. */
    @SuppressLint("InlinedApi")
    suspend fun asyncCopyFileAndSendOrSaveOnDevice(sendOrSave: Boolean) {
        withContext(Dispatchers.Main) {
            mAsyncTaskIsRunning = true
            val li = LayoutInflater.from(mContext)
            val dialogView: View = li.inflate(
                R.layout.dialog_please_wait,
                null
            )
            val alertDialogBuilder = AlertDialog.Builder(mContext)
            alertDialogBuilder.setView(dialogView)
            // Cannot be dismissed by the user while the copy or save is running.
            alertDialogBuilder.setCancelable(false)
            mAlertDialog = alertDialogBuilder.create()
            mAlertDialog.show()
        }
        if (sendOrSave) { //send file
            // Clears earlier outgoing pictures first, so the send folder holds only the file
            // copied below.
            mDatabaseMaster.deleteAllPicturesToSend()
            val inputPath = mDatabaseMaster.getPhotoFilePath(mCurrentBitmapIndex)
            val outputPath = mDatabaseMaster.pathCombine(
                mDatabaseMaster.picturesToSendDirectory, mFileName
            )
            mDatabaseMaster.copyFileUsingStream(inputPath, outputPath)
            withContext(Dispatchers.Main) {
                sendFileAfterCopy(this@MainActivity, outputPath)
            }
        } else { //save file on device
            var resultOfSave = true
            // Android Q and later save through MediaStore, because RELATIVE_PATH only exists from
            // Q on. Older versions write straight to the Pictures path and then ask the media
            // scanner to index the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val relativeLocation =
                    Environment.DIRECTORY_PICTURES + "/Highlight_on_the_photo"
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, mFileName)
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation)
                var imageUri: Uri? = null
                var stream: OutputStream? = null
                try {
                    imageUri = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues
                    )
                    stream = contentResolver.openOutputStream(imageUri!!)
                    mCurrentBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                } catch (e: IOException) {
                    resultOfSave = false
                    // Removes the row that insert already created, so a failed write leaves no
                    // empty entry in the gallery.
                    if (imageUri != null) {
                        contentResolver.delete(imageUri, null, null)
                    }
                } finally {
                    // Runs on both success and failure, so the output stream is always closed once
                    // it has been opened.
                    stream?.close()
                }
            } else {
                // If the Pictures folder is missing, the save is reported as failed and the folder
                // is not created.
                if (!mDatabaseMaster.folderExists("/storage/emulated/0/Pictures")) {
                    resultOfSave = false
                } else {
                    val folderPathToSave =
                        "/storage/emulated/0/Pictures" + "/Highlight_on_the_photo"
                    mDatabaseMaster.createFolderIfNotExistsString(folderPathToSave)
                    val filePathToSave =
                        mDatabaseMaster.pathCombine(folderPathToSave, mFileName)
                    try {
                        BitmapUtil.writeBitmapToFile(
                            mCurrentBitmap, filePathToSave, false
                        )
                    } catch (ex: Exception) {
                        resultOfSave = false
                    }
                    //save it to library
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri = Uri.fromFile(File(filePathToSave))
                    intent.data = uri
                    sendBroadcast(intent)
                }
            }

            // The result is shown on the main thread, because it updates the UI.
            withContext(Dispatchers.Main) {
                //notify
                notifyFileSaved(this@MainActivity, resultOfSave)
            }
        }
    }

    //The function returns true if the distance between two points is within the tolerance
    private fun isDistanceBetweenPointsInsideTolerance(
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
        distance: Float
    ): Boolean {

        // Squared distances are compared so no square root is needed. The bound is inclusive. For
        // example, (0,0) and (3,4) with distance 5 give 25 <= 25, which is true.
        val distanceBetweenPointsSquared = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)
        val distanceSquared = distance * distance
        return (distanceBetweenPointsSquared <= distanceSquared)
    }
}
