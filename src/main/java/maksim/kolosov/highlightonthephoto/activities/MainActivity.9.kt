package maksim.kolosov.highlightonthephoto.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.InputStream
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import maksim.kolosov.highlightonthephoto.R
import maksim.kolosov.highlightonthephoto.databases.DatabaseMaster
import maksim.kolosov.highlightonthephoto.enums.UserActionMode
import maksim.kolosov.highlightonthephoto.models.RateApplication
import maksim.kolosov.highlightonthephoto.utils.BitmapUtil

class MainActivity : AppCompatActivity() {
    private lateinit var mDatabaseMaster: DatabaseMaster

    /**
     * Настоящан картинка
     */
    private var mCurrentBitmap: Bitmap? = null
    private var mCurrentBitmapIndex = 0

    /**
     * Ширина настоящей картинки
     */
    var mCurrentBitmapWidth = 0

    /**
     * Высота настоящей картинки
     */
    var mCurrentBitmapHeight = 0

    /**
     * Анимационный диалог
     */
    lateinit var mAlertDialog: AlertDialog

    /**
     * Контекст
     */
    val mContext: Context = this@MainActivity

    private val mRequestPermissionCode = 0

    /**
     * Ширина монитора
     */
    private var mScreenWidth = 0

    /**
     * Список точек которые будет отрисовываться
     */
    var mDrawPoints: MutableList<Point>? = null

    /**
     * Сжатая картинка
     */
    var mResizedBitmap: Bitmap? = null

    /**
     * В асинхроном таске выполнется загрузка картинки
     */
    var mAsyncTaskIsRunning = false
    lateinit var mUserActionMode: UserActionMode

    /**
     * Изображение отправляем и сохраняем файл
     */
    private fun sendOrSavePictureFileDialog() {
        // From Android Q on, saving goes ahead without requesting WRITE_EXTERNAL_STORAGE; only
        // older versions reach the permission check below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            CoroutineScope(Dispatchers.IO).launch {
                sendOrSavePictureFileDialogAndroidQ(this@MainActivity)
            }
            return
        }
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                sendOrSavePictureFileDialogLegacy(this@MainActivity)
            }
        } else {
            // When permission is missing nothing is saved here; the result comes back with request
            // code mRequestPermissionCode (0).
            ActivityCompat.requestPermissions(this@MainActivity,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                mRequestPermissionCode
            )
        }
    }

    /**
     * Покажем диалог с оценкой приложения если не оценено и время выполнено
     */
    private fun rateApplicationAndExitDialog() {
        var shouldShow = false
        // The dialog shows only if rating was never done and the current time is past the stored
        // reminder time; otherwise the activity just finishes.
        if (!mRateApplication.isRatePerformed) {
            val timeToRemind: Long = mRateApplication.getTimeToRemindInMillis()
            shouldShow = Date().getTime() > timeToRemind
        }
        if (shouldShow) {
            val alertDialog = AlertDialog.Builder(mContext)
            alertDialog.setTitle(mContext.getString(R.string.app_name))
            alertDialog.setIcon(R.mipmap.icon)
            // Положительное действие
            alertDialog.setPositiveButton(
                mContext.getString(R.string.rate_application)
            ) { dialog, which ->
                mRateApplication.setRatePerformed(true)
                mRateApplicationDatabaseMaster.saveRateApplication(mRateApplication)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(RateApplication.getAppLink())
                startActivity(intent)
                finish()
            }

            // Отрицательное действие
            alertDialog.setNegativeButton(
                mContext.getString(R.string.remind_later)
            ) { dialog, which ->
                val timeToRemind = Date().getTime() + (86400000 * 14) // через 2 недели

                // 86400000 ms is one day, so the reminder moves 14 days ahead: 86400000 * 14 =
                // 1,209,600,000, which still fits in Int before being added to the Long time.
                mRateApplication.setTimeToRemindInMillis(timeToRemind)
                mRateApplicationDatabaseMaster.saveRateApplication(mRateApplication)
                finish()
            }

            // Нейтральное действий действие
            alertDialog.setNeutralButton(
                mContext.getString(R.string.already_done_exclamation)
            ) { dialog, which ->
                mRateApplication.setRatePerformed(true)
                mRateApplicationDatabaseMaster.saveRateApplication(mRateApplication)

                // Покажем сообщение
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.thanks_exclamation),
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }
            alertDialog.setMessage(mContext.getString(R.string.rate_app_message))
            // The dialog cannot be dismissed by back or outside touch, so one of the three buttons
            // always runs, saves the rating state and finishes.
            alertDialog.setCancelable(false)
            alertDialog.show()
        } else {
            finish()
        }
    }

    /**
     * Загружаем картинку
     */
    private suspend fun asyncUploadPicture(photoUri: Uri?) {
        // A null Uri returns before the wait dialog exists, so there is nothing to dismiss.
        if (photoUri == null) {
            return
        }

        //region покажем диалог
        withContext(Dispatchers.Main) {
            mAsyncTaskIsRunning = true
            val inflater = LayoutInflater.from(mContext)
            val view: View =
                inflater.inflate(R.layout.dialog_please_wait, null)
            val builder = AlertDialog.Builder(mContext)
            builder.setView(view)
            builder.setCancelable(false)
            mAlertDialog = builder.create()
            mAlertDialog.show()
        }
        // Every early exit after the wait dialog is shown must dismiss it and reset
        // mAsyncTaskIsRunning on the main thread.
        val inputStream: InputStream? = contentResolver.openInputStream(photoUri)
        if (inputStream == null) {
            withContext(Dispatchers.Main) {
                mAlertDialog.dismiss()
                mAsyncTaskIsRunning = false
            }
            return
        }

        //region очищаем призрения
        mDatabaseMaster.deleteAllPictures()
        // Stored pictures are cleared only after the stream opened, so a failed open keeps the
        // previous ones.
        mDatabaseMaster.deleteAllPicturesToSend()
        //endregion

        //region сохраняем картинку в папку
        mCurrentBitmapIndex = 0
        // The new photo always goes into slot 0, matching the index reset to 0 just above.
        mDatabaseMaster.copyFileUsingStream(
            inputStream,
            mDatabaseMaster.getPhotoFilePath(0)
        )
        //endregion

        //region загрузим в настоящую максимум картинок
        mCurrentBitmap = mDatabaseMaster.loadCurrentBitmap(mCurrentBitmapIndex)
        // If the copied file cannot be decoded, the width, height, resized bitmap and draw mode
        // keep their previous values.
        if (mCurrentBitmap == null) {
            withContext(Dispatchers.Main) {
                mAlertDialog.dismiss()
                mAsyncTaskIsRunning = false
            }
            return
        }
        //endregion

        //region сохраняем в переменые
        mCurrentBitmapWidth = mCurrentBitmap!!.width
        mCurrentBitmapHeight = mCurrentBitmap!!.height
        //endregion

        //region сожмем
        mResizedBitmap = BitmapUtil.resizeBitmap(mCurrentBitmap, mScreenWidth)
        // A new picture starts in DRAW mode with an empty point list, so no points from the
        // previous picture are drawn.
        mUserActionMode = UserActionMode.DRAW
        mDrawPoints = ArrayList()
        //endregion

        //region скроем диалог
        withContext(Dispatchers.Main) {
            mAlertDialog.dismiss()
            mAsyncTaskIsRunning = false
        }
        //endregion
    }
}
