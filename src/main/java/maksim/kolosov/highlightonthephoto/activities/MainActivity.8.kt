package maksim.kolosov.highlightonthephoto.activities

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import maksim.kolosov.highlightonthephoto.R
import maksim.kolosov.highlightonthephoto.databases.DatabaseMaster
import maksim.kolosov.highlightonthephoto.databases.DictionariesDatabaseMaster
import maksim.kolosov.highlightonthephoto.models.FilesNamesDictionary
import maksim.kolosov.highlightonthephoto.utils.ListsAndMassivesUtil

class MainActivity : AppCompatActivity() {

    private lateinit var mDatabaseMaster: DatabaseMaster
    private lateinit var mDictionariesDatabaseMaster:DictionariesDatabaseMaster

    private lateinit var mFilesNamesDictionary: FilesNamesDictionary

    /**
     * Holds the highlighted list entry, including ".jpg", while the selection dialog is open.
     * Every button and cancel path resets it to empty.
     */
    private var mBuffer: String = ""
    /**
     * Index of mBuffer in the list, passed as the initially checked item when the dialog is built.
     */
    private var mBufferInt: Int = 0
    private var mFileName: String = ""

    private fun selectFileNameDialog(){

        var variants = arrayOf<String>()

        for (i in mFilesNamesDictionary.filesNamesList){
            variants = ListsAndMassivesUtil.addItemToEndOfMassiv(variants, "$i.jpg")
        }

        // Preselect the last used name if it is still in the list. Otherwise fall back to the
        // first entry, so the list must hold at least one name here.
        mBuffer = mFilesNamesDictionary.latestUsedFileName +".jpg"

        if (variants.contains(mBuffer)){
            mBufferInt = variants.indexOf(mBuffer)
        } else {
            mBufferInt = 0
            mBuffer = variants[0]
        }

        val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
        builder.setTitle(mContext.getString(R.string.file_name_colon))
        builder.setPositiveButton(mContext.getString(R.string.apply)){
            _ ,_ ->
            mFileName = mBuffer
            // Strips the four-character ".jpg" suffix, so "photo.jpg" becomes "photo", the form
            // stored in the dictionary.
            val name: String = mBuffer.substring(0, mBuffer.length - 4)
            mBuffer = ""
            mBufferInt = 0
            // Persist only when the choice differs from the stored latest name, avoiding a
            // redundant write.
            if (name != mFilesNamesDictionary.latestUsedFileName){
                mFilesNamesDictionary.latestUsedFileName = name
                mDictionariesDatabaseMaster.saveFilesNamesDictionary(mFilesNamesDictionary)
            }
            sendOrSavePictureFileDialog()
        }
        builder.setNeutralButton(mContext.getString(R.string.enter_text)){
            _, _ ->
            mBuffer = ""
            mBufferInt = 0
            enterFileNameDialog()
        }
        builder.setNegativeButton(mContext.getString(R.string.remove_from_the_list)){
            d, _ ->
            val bufferList: ArrayList<String> = mFilesNamesDictionary.filesNamesList
            // The list stores bare names, so the suffix is removed before matching.
            val name: String = mBuffer.substring(0, mBuffer.length - 4)
            bufferList.remove(name)
            mDictionariesDatabaseMaster.saveFilesNamesDictionary(mFilesNamesDictionary)
            mBuffer = ""
            mBufferInt = 0
            // The dialog is rebuilt rather than updated, so the shortened list is shown. With no
            // names left, it switches to free text entry instead.
            d.dismiss()
            if (mFilesNamesDictionary.filesNamesList.size > 0){
                selectFileNameDialog()
            } else {
                enterFileNameDialog()
            }
        }
        // Without a tap, the preselected entry set above stays in mBuffer, so Apply still has a
        // value.
        builder.setSingleChoiceItems(variants, mBufferInt) {
            _, i ->
            mBuffer = variants[i]
            mBufferInt = i
        }
        builder.setCancelable(true)
        // Cancelling clears the buffers so the next opening starts again from the latest used
        // name.
        builder.setOnCancelListener{
            mBuffer = ""
            mBufferInt = 0
        }
        builder.show()
    }

    private fun enterFileNameDialog(){
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.dialog_input_text, null)
        val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
        builder.setView(view)
        val title: TextView = view.findViewById(R.id.input_text_title)
        title.text = mContext.getString(R.string.file_name_colon)
        val editText: EditText = view.findViewById(R.id.input_text)
        // Prefilled with the last used name so repeating it takes one tap.
        editText.setText(mFilesNamesDictionary.latestUsedFileName)
        builder
            .setCancelable(true)
            .setPositiveButton(mContext.getString(R.string.send)){
                _ , _ ->
                val s = editText.text.toString()
                if (s.isNotEmpty()) {
                    // The name is validated before ".jpg" is appended, so the check sees only what
                    // the user typed.
                    if (mDatabaseMaster.folderNameIsAcceptable(s)) {
                        mFileName = s + ".jpg"
                        var dictionaryIsChanged: Boolean = false
                        if (s != mFilesNamesDictionary.latestUsedFileName) {
                            mFilesNamesDictionary.latestUsedFileName = s
                            dictionaryIsChanged = true
                            }
                        val list: ArrayList<String> = mFilesNamesDictionary.filesNamesList
                        if (!list.contains(s)){
                            list.add(s)
                            // The list is kept sorted, so the selection dialog shows names
                            // alphabetically.
                            list.sort()
                            dictionaryIsChanged = true
                        }
                        if (dictionaryIsChanged){
                            mDictionariesDatabaseMaster.saveFilesNamesDictionary(mFilesNamesDictionary)
                        }
                        // The send work runs on the IO dispatcher to keep it off the main thread.
                        CoroutineScope(Dispatchers.IO).launch {
                            enterFileNameSendTask(this@MainActivity)
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.incorrect_file_name_was_entered), Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.file_name_was_not_entered), Toast.LENGTH_LONG).show()
                }
            }
            .setNegativeButton(mContext.getString(R.string.save)){
                _, _ ->
                val s = editText.text.toString()
                if (s.isNotEmpty()) {
                    if (mDatabaseMaster.folderNameIsAcceptable(s)) {
                        mFileName = s + ".jpg"
                        var dictionaryIsChanged: Boolean = false
                        if (s != mFilesNamesDictionary.latestUsedFileName) {
                            mFilesNamesDictionary.latestUsedFileName = s
                            dictionaryIsChanged = true
                        }
                        val list: ArrayList<String> = mFilesNamesDictionary.filesNamesList
                        if (!list.contains(s)){
                            list.add(s)
                            list.sort()
                            dictionaryIsChanged = true
                        }
                        if (dictionaryIsChanged){
                            mDictionariesDatabaseMaster.saveFilesNamesDictionary(mFilesNamesDictionary)
                        }
                        // From API 29 the save path needs no storage permission. Older versions
                        // need WRITE_EXTERNAL_STORAGE granted before copying.
                        if (Build.VERSION.SDK_INT >= 29) {
                            CoroutineScope(Dispatchers.IO).launch {
                                enterFileNameSaveTask(this@MainActivity)
                            }
                        } else if (ContextCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                            CoroutineScope(Dispatchers.IO).launch {
                                enterFileNameCopyTask(this@MainActivity)
                            }
                        } else {
                            // Nothing is saved here. The outcome arrives in the permission result
                            // under mRequestPermissionCode.
                            ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), mRequestPermissionCode)
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.incorrect_file_name_was_entered), Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.file_name_was_not_entered), Toast.LENGTH_LONG).show()
                }
            }

        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    private fun sendOrSavePictureFileDialog(){
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(mFileName)
        builder.setIcon(R.mipmap.icon_without_plane)
        builder.setPositiveButton(mContext.getString(R.string.send)) { _, _ ->
            CoroutineScope(Dispatchers.IO).launch {
                sendPictureFileTask(this@MainActivity)
            }
        }
        builder.setNegativeButton(mContext.getString(R.string.save)) { dialog, i ->
            onSavePictureFileClick(activity = this, dialog, i)
        }
        builder.setCancelable(true)
        builder.show()
    }

    /**
     * The activity itself, assigned at construction and used as the context for dialogs, toasts
     * and strings.
     */
    val mContext: Context = this

    /**
     * Request code that identifies the storage permission request in its result.
     */
    private val mRequestPermissionCode = 0
}
