package maksim.kolosov.highlightonthephoto.utils;

import android.text.Editable;

import java.util.ArrayList;
import java.util.List;

public class ListsAndMassivesUtil {


    /**
     * Joins lines with "\n" and no trailing separator, e.g. [a, b] -> "a\nb". A null or empty list
     * gives null, not "".
     */
    public static String convertFromListStringToString(List<String> textLines) {
        String result = null;

        if (textLines != null) {

            int countLines = textLines.size();
            if (countLines > 0) {

                StringBuilder stringBuilder = new StringBuilder("");
                for (int i = 0; i < countLines; i++) {
                    if (i > 0) {
                        stringBuilder.append("\n");
                    }
                    stringBuilder.append(textLines.get(i));
                }

                result = stringBuilder.toString();
            }
        }

        return result;
    }

    /**
     * Copies the list into a new array; null gives null, an empty list gives a zero-length array.
     */
    public static String[] convertFromListStringToStringMassiv(List<String> textLines) {
        String[] result = null;

        if (textLines != null) {

            int countLines = textLines.size();
            result = new String[countLines];
            if (countLines > 0) {
                for (int i = 0; i < countLines; i++) {
                    result[i] = textLines.get(i);
                }
            }
        }

        return result;
    }

    /**
     * Splits on "\n" and keeps empty pieces, so N newlines always give N+1 lines. E.g. "a\n\nb" ->
     * [a, "", b]; "a\n" -> [a, ""]; empty text -> [""]. Never returns an empty list. A "\r" before
     * "\n" stays in the line.
     */
    public static List<String> convertFromEditableToListString(Editable editable) {
        List<String> textLines = new ArrayList<>();

        String fullText = editable.toString();

        int fullTextLength = fullText.length();
        if (fullTextLength > 0) {

            String currentCharacter;
            List<Integer> newLinesPositions = new ArrayList<>();

            for (int i = 0; i < fullTextLength; i++) {

                // check every characters, whether they are equal to \n
                currentCharacter = fullText.substring(i, i + 1);
                if (currentCharacter.equals("\n")) {
                    newLinesPositions.add(i); // add the index of a new line character
                }
            }

            int newLinesPositionsSize = newLinesPositions.size();
            if (newLinesPositionsSize > 0) {

                // for every new line add a new string
                for (int i = 0; i < newLinesPositionsSize; i++) {
                    if (i == 0) {
                        textLines.add(fullText.substring(0, newLinesPositions.get(i)));
                    } else {
                        textLines.add(fullText.substring((newLinesPositions.get(i - 1) + 1), newLinesPositions.get(i)));
                    }
                }
                // Text after the last newline; empty when the text ends with "\n".
                textLines.add(fullText.substring(newLinesPositions.get(newLinesPositionsSize - 1) + 1));

            } else {

                textLines.add(fullText); // if no new lines (\n) in the text, add whole the text
            }
        } else {

            textLines.add("");
        }

        return textLines;
    }


    /**
     * Returns a new array one longer and leaves the input unchanged; a null massiv throws.
     */
    public static String[] addItemToEndOfMassiv(String[] massiv, String item) {

        String[] result;
        int mMassivLength = massiv.length;
        result = new String[mMassivLength + 1];

        if (mMassivLength > 0) {
            for (int i = 0; i < mMassivLength; i++) {
                result[i] = massiv[i];
            }
        }

        result[mMassivLength] = item; // add new item to the end of massiv

        return result;
    }


    /**
     * This method detects, is there in the stringMassiv item equal to the specified item
     */
    public static boolean itemExistsInStringMassiv(String item, String[] stringMassiv) {
        // Compared with equals, so item must be non-null; null entries in the array are fine.
        boolean result = false;

        int stringMassivLength = stringMassiv.length;
        if (stringMassivLength > 0) {

            for (int i = 0; i < stringMassivLength; i++) {
                // whether selected item equals to item in the massiv (by index)
                if (item.equals(stringMassiv[i])) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * This method detects, is there in the longMassiv numeric value equals to the specified value
     */
    public static boolean itemExistsInLongMassiv(long item, long[] longMassiv) {
        boolean result = false;

        int massivSize = longMassiv.length;
        if (massivSize > 0) {

            for (int i = 0; i < massivSize; i++) {
                // whether the item equals to the one in the massiv (by index)
                if (longMassiv[i] == item) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * This method detects, is there in the intMassiv numeric value equals to the specified value
     */
    public static boolean itemExistsInIntMassiv(int item, int[] intMassiv) {
        boolean result = false;

        int massivSize = intMassiv.length;
        if (massivSize > 0) {

            for (int i = 0; i < massivSize; i++) {
                // whether the item equals to the one in the massiv (by index)
                if (intMassiv[i] == item) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the extension including the dot, read from the last "." in the path. E.g.
     * "photo.jpeg" -> ".jpeg", "x.tiff2" -> "" (over five characters with the dot), "noext" -> "".
     * Null gives "".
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
     * Inclusive range as strings, e.g. (1, 3) -> ["1", "2", "3"]; finish below start gives an
     * empty list.
     */
    public static List<String> stringListOfNumbers(int start, int finish) {

        List<String> result = new ArrayList<>();

        if (finish >= start) {
            for (int currentNumber = start; currentNumber <= finish; currentNumber++) {
                result.add(String.valueOf(currentNumber));
            }
        }

        return result;
    }

    /**
     * Index of the first equal entry, or -1; item must be non-null since equals is called on it.
     */
    public static int indexOfItemInStringMassiv(String item, String[] stringMassiv) {
        int result = -1; // default, empty value

        int stringMassivLength = stringMassiv.length;
        if (stringMassivLength > 0) {

            for (int i = 0; i < stringMassivLength; i++) {
                if (item.equals(stringMassiv[i])) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * Counts true entries; an empty array gives 0.
     */
    public static int numberOfTrueItemsInBooleanMassiv(boolean[] booleanMassiv) {
        int result = 0;

        int booleanMassivLength = booleanMassiv.length;
        if (booleanMassivLength > 0) {

            for (boolean booleanMassivItem : booleanMassiv) {
                if (booleanMassivItem) {
                    result = result + 1;
                }
            }
        }

        return result;
    }
}
