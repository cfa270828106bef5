package maksim.kolosov.highlightonthephoto.utils;

public class TextUtil {


    /**
     * Same rules as ListsAndMassivesUtil.getExtension: the dot plus at most four characters after
     * the last ".", otherwise "". E.g. "a.png" -> ".png".
     */
    public static String getExtension(String filePath) {

        String result = "";
        if (filePath != null) {

            String character;

            boolean extensionSeparatorFound = false;
            int pathLength = filePath.length();
            if (pathLength > 0) {

                for (int i = 0; i < pathLength; i++) {

                    // get every next charater from the end
                    character = filePath.substring(pathLength - 1 - i, pathLength - i);
                    result = character + result;

                    // if find the separator '.' between file name and file extension - stop the search
                    if (character.equals(".")) {
                        extensionSeparatorFound = true;
                        break;
                    }
                }
            }

            // exclude the case, when there is no point in the filePath
            if (extensionSeparatorFound) {

                // We do not expect file extensions, which length over 4 (the point "." + 4 characters)
                if (result.length() > 5) {
                    result = "";
                }
            } else {

                // There is no point in the filePath, and the extension in reality (as object) does not exist
                result = "";
            }
        }

        return result;
    }


    /**
     * Removes only the first occurrence of piceOfText. Returns fullText unchanged when the piece
     * is absent, empty or longer than the text. E.g. ("abcab", "ab") -> "cab".
     */
    public static String cutPartOfTextOnce(String fullText, String piceOfText) {

        String result = fullText;

        int fullTextLength = fullText.length();
        int piceOfTextLength = piceOfText.length();

        if (piceOfTextLength > 0 && fullTextLength > 0 && fullTextLength >= piceOfTextLength) {

            // define index of a piece of text start
            int pieceOfTextStartIndex = -1; // default, empty value
            for (int i = 0; i <= fullTextLength - piceOfTextLength; i++) {

                if (fullText.substring(i, i + piceOfTextLength).equals(piceOfText)) {
                    pieceOfTextStartIndex = i;
                    break;
                }
            }

            // cut the piece of text
            if (pieceOfTextStartIndex > -1) {
                String mainPart = fullText.substring(0, pieceOfTextStartIndex);
                // A match at the very end leaves nothing after it, so only the leading part is
                // kept.
                if (pieceOfTextStartIndex < fullTextLength - piceOfTextLength) {
                    String cutOffEndPart = fullText.substring(pieceOfTextStartIndex + piceOfTextLength, fullTextLength);
                    result = mainPart + cutOffEndPart;
                } else {
                    result = mainPart;
                }
            }
        }

        return result;
    }


    /**
     * Plain substring search; an empty piece always gives false, unlike String.contains, which
     * returns true for it.
     */
    public static boolean stringContainsPieceOfText(String fullString, String piceOfString) {

        boolean result = false;

        int fullStringLength = fullString.length();
        int piceOfStringLength = piceOfString.length();
        if (piceOfStringLength > 0 && fullStringLength >= piceOfStringLength) {


            for (int i = 0; i <= fullStringLength - piceOfStringLength; i++) {

                if (fullString.substring(i, i + piceOfStringLength).equals(piceOfString)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * True if any forward or back slash appears; an empty string gives false.
     */
    public static boolean stringContainsSlash(String string) {

        boolean result = false;

        int stringLength = string.length();
        if (stringLength > 0) {

            String currentCharacter;
            for (int i = 0; i < stringLength; i++) {

                // check every characters, whether they are equal to slash
                currentCharacter = string.substring(i, i + 1);
                if (currentCharacter.equals("/") || currentCharacter.equals("\\")) {
                    result = true;
                    break;
                }
            }

        }

        return result;
    }
}
