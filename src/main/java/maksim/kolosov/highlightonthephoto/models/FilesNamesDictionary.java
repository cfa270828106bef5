/*
 * Pairs a list of file names with the name used most recently. It is a plain mutable holder: both
 * fields stay null until set, and nothing is checked or copied.
 */
package maksim.kolosov.highlightonthephoto.models;

import java.util.ArrayList;
import java.util.List;

public class FilesNamesDictionary {

    private String mLatestUsedFileName;
    private ArrayList<String> mFilesNamesList;


    public String getLatestUsedFileName() {
        return mLatestUsedFileName;
    }

    public void setLatestUsedFileName(String latestUsedFileName) {
        mLatestUsedFileName = latestUsedFileName;
    }

    /**
     * Returns the stored list itself, so edits by a caller change this object's state.
     */
    public ArrayList<String> getFilesNamesList() {
        return mFilesNamesList;
    }

    public void setFilesNamesList(ArrayList<String> filesNamesList) {
        mFilesNamesList = filesNamesList;
    }
}
