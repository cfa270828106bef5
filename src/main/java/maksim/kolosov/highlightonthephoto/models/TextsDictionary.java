/*
 * Keeps a list of texts and the most recently used one. Like the file-names holder, it has no
 * checks, and both fields stay null until set.
 */
package maksim.kolosov.highlightonthephoto.models;

import java.util.List;

public class TextsDictionary {

    private String mLatestUsedText;
    private List<String> mTextsList;


    public String getLatestUsedText() {
        return mLatestUsedText;
    }

    public void setLatestUsedText(String latestUsedText) {
        mLatestUsedText = latestUsedText;
    }

    /**
     * Returns the stored list reference, not a copy.
     */
    public List<String> getTextsList() {
        return mTextsList;
    }

    public void setTextsList(List<String> textsList) {
        mTextsList = textsList;
    }
}
