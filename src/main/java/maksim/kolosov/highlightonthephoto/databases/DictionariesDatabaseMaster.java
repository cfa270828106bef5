package maksim.kolosov.highlightonthephoto.databases;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import maksim.kolosov.highlightonthephoto.R;
import maksim.kolosov.highlightonthephoto.models.FilesNamesDictionary;
import maksim.kolosov.highlightonthephoto.models.TextsDictionary;

/**
 * Loads and saves the texts and file names dictionaries as JSON files in the Databases folder.
 * Missing data falls back to defaults built from string resources.
 */
public class DictionariesDatabaseMaster extends DatabaseMaster {

    //================================= Fields ====================================================
    private final String mTextsDictionaryDatabaseFilePath;
    private final String mFilesNamesDictionaryDatabaseFilePath;

    /**
     * This hides the inherited mContext. Both hold the same context passed to the constructor.
     */
    Context mContext;

    //================================= Constructor ===============================================
    public DictionariesDatabaseMaster(Context context) {
        super(context);

        mContext = context;

        mTextsDictionaryDatabaseFilePath = pathCombine(getDatabasesDirectory(), "TextsDictionary.json");
        mFilesNamesDictionaryDatabaseFilePath = pathCombine(getDatabasesDirectory(), "FilesNamesDictionary.json");
    }

    //================================= Texts Dictionary ==========================================

    public TextsDictionary loadTextsDictionary(){
        TextsDictionary textsDictionary;

        if(folderExists(getDatabasesDirectory())){
            if(fileExists(mTextsDictionaryDatabaseFilePath)){

                //load
                String json = readStringFromFile(mTextsDictionaryDatabaseFilePath);
                // Gson writes compact single-line JSON, so the first line read holds the whole
                // object. An empty file reads as null, and Gson returns null: load the default.
                textsDictionary = new Gson().fromJson(json, TextsDictionary.class);
                if(textsDictionary == null) textsDictionary = loadDefaultTextsDictionary();

            } else{

                //no file << load default
                textsDictionary = loadDefaultTextsDictionary();

            }//END IF file exists

        } else{

            //no folder << load default
            textsDictionary = loadDefaultTextsDictionary();

        }//END IF folder exists

        return textsDictionary;
    }

    /**
     * Passing null deletes the file, so the next load returns the default dictionary.
     */
    public void saveTextsDictionary(TextsDictionary textsDictionary){

        if(textsDictionary != null){
            String json = new Gson().toJson(textsDictionary);
            writeStringToFile(json, mTextsDictionaryDatabaseFilePath);
        } else{
            deleteFileIfExists(mTextsDictionaryDatabaseFilePath);
        } //END IF textsDictionary is NULL

    }

    /**
     * The default is not written to disk. It is saved only once the caller passes it to
     * saveTextsDictionary.
     */
    private TextsDictionary loadDefaultTextsDictionary(){
        TextsDictionary textsDictionary = new TextsDictionary();

        textsDictionary.setLatestUsedText(mContext.getString(R.string.text));
        textsDictionary.setTextsList(new ArrayList<>());

        return textsDictionary;
    }

    //================================= File Names Dictionary =====================================

    public FilesNamesDictionary loadFilesNamesDictionary(){
        FilesNamesDictionary filesNamesDictionary;

        if(folderExists(getDatabasesDirectory())){
            if(fileExists(mFilesNamesDictionaryDatabaseFilePath)){

                //load
                String json = readStringFromFile(mFilesNamesDictionaryDatabaseFilePath);
                // Gson writes the object as one line, which is all readStringFromFile returns. A
                // null read makes Gson return null: load the default.
                filesNamesDictionary = new Gson().fromJson(json, FilesNamesDictionary.class);
                if(filesNamesDictionary == null) filesNamesDictionary = loadDefaultFilesNamesDictionary();

            } else{

                //no file << load default
                filesNamesDictionary = loadDefaultFilesNamesDictionary();

            }//END IF file exists

        } else{

            //no folder << load default
            filesNamesDictionary = loadDefaultFilesNamesDictionary();

        }//END IF folder exists

        return filesNamesDictionary;
    }

    /**
     * Passing null deletes the file, so the next load rebuilds the default.
     */
    public void saveFilesNamesDictionary(FilesNamesDictionary filesNamesDictionary){
        if(filesNamesDictionary != null){
            String json = new Gson().toJson(filesNamesDictionary);
            writeStringToFile(json, mFilesNamesDictionaryDatabaseFilePath);
        } else{
            deleteFileIfExists(mFilesNamesDictionaryDatabaseFilePath);
        } //END IF filesNamesDictionary is NULL
    }

    private FilesNamesDictionary loadDefaultFilesNamesDictionary(){
        FilesNamesDictionary filesNamesDictionary = new FilesNamesDictionary();

        filesNamesDictionary.setLatestUsedFileName(mContext.getString(R.string.picture));
        filesNamesDictionary.setFilesNamesList(new ArrayList<>());

        return filesNamesDictionary;
    }

}
