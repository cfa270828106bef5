/*
 * Manages the app's files on external storage. The constructor resolves the app's external files
 * folder and its Pictures subfolder, then creates the Databases, PicturesToSend, Temp and
 * Temp/FolderNameCheck folders under them, so these paths exist before any other call. Photos are
 * addressed either by index, as "<index>.jpg" in the pictures folder, or by name, and both forms
 * resolve through pathCombine. The other methods are general helpers: existence checks, flat and
 * recursive deletes, byte copies, line-based text reads and writes, and a readable file size.
 * Subclasses keep their JSON under getDatabasesDirectory using readStringFromFile and
 * writeStringToFile, and several helpers catch IOException and return an empty or default result
 * instead of throwing.
 */
package maksim.kolosov.highlightonthephoto.databases;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import maksim.kolosov.highlightonthephoto.utils.BitmapUtil;
import maksim.kolosov.highlightonthephoto.utils.MathUtil;
import maksim.kolosov.highlightonthephoto.utils.TextUtil;

public class DatabaseMaster {

    //================================= Fields ====================================================
    protected Context mContext;

    private final String mProgramFilesDirectory;
    private final String mPicturesDirectory;
    private final String mDatabasesDirectory;

    private final String mPicturesToSendDirectory;

    /**
     * These two are not final because createFolderNameCheckFolderIfNotExists assigns them again
     * whenever it recreates the folders.
     */
    private String mTempDirectory;                  //Directory to Temp files
    private String mFolderNameCheckDirectory;       //Folder to create "FolderNameCheck" Dirs in Temp

    //================================= Constructor ===============================================
    public DatabaseMaster(Context context) {
        this.mContext = context;
        // App-specific external storage root, which is the parent of the Databases and Temp
        // folders.
        this.mProgramFilesDirectory = context.getExternalFilesDir(null).getPath();
        this.mPicturesDirectory = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();

        // createFolderIfNotExistsString returns the path even when mkdir fails, so this field
        // holds a path that may not exist on disk.
        this.mDatabasesDirectory = createFolderIfNotExistsString(mProgramFilesDirectory, "Databases");

        this.mPicturesToSendDirectory = createFolderIfNotExistsString(mPicturesDirectory, "PicturesToSend");

        //create folder for temp files and
        //folder for directory check to avoid using none-acceptable symbols
        mTempDirectory = createFolderIfNotExistsString(mProgramFilesDirectory, "Temp");
        // Temp has to be created first, because mkdir creates only one level and would fail if
        // Temp were missing.
        mFolderNameCheckDirectory = createFolderIfNotExistsString(mTempDirectory, "FolderNameCheck");
    }

    //================================= Getters ===================================================
    public String getProgramFilesDirectory() {
        return mProgramFilesDirectory;
    }

    public String getPicturesDirectory() {
        return mPicturesDirectory;
    }

    public String getDatabasesDirectory() {
        return mDatabasesDirectory;
    }

    public String getPicturesToSendDirectory() {
        return mPicturesToSendDirectory;
    }

    //================================= Pictures ==================================================
    public Bitmap loadCurrentBitmap(int index){
        // Index 3 resolves to "<pictures>/3.jpg", and that file is decoded by BitmapUtil.
        String photoFilePath = getPhotoFilePath(index);

        return BitmapUtil.readBitmapFromFile(photoFilePath);
    }

    public void saveCurrentBitmap(Bitmap bitmap, int index){
        String photoFilePath = getPhotoFilePath(index);
        BitmapUtil.writeBitmapToFile(bitmap, photoFilePath, false);
    }

    public void deleteBitmap(int index){
        // Only a regular file is removed; if the index has no photo, nothing happens.
        deleteFileIfExists(getPhotoFilePath(index));
    }

    public void deleteAllPictures(){
        // Removes only the files directly in the pictures folder, so any subfolders and their
        // contents remain.
        deleteAllFilesInsideFolder(mPicturesDirectory);
    }

    public void deleteAllPicturesToSend(){
        deleteAllFilesInsideFolder(mPicturesToSendDirectory);
    }

    public String getPhotoFilePath(String name){
        return pathCombine(mPicturesDirectory, name);
    }

    public String getPhotoFilePath(int index){
        // For example, index 12 gives "12.jpg" and then "<pictures>/12.jpg". A negative index
        // gives "-1.jpg".
        String photoName = String.valueOf(index) + ".jpg"; //path jpg
        String photoFilePath = pathCombine(mPicturesDirectory, photoName);

        return photoFilePath;
    }

    /**
     * Rotates a picture in the pictures folder by a quarter turn. A JPEG keeps its pixels and only
     * its EXIF orientation tag is changed. Any other file is decoded, rotated and re-encoded as
     * JPEG over the same file name. Any IOException is caught and the method returns normally.
     */
    public void turnPicture(String fileName, boolean clockwise){
        try {
            String type = TextUtil.getExtension(fileName);

            // The comparison ignores case, so "a.JPG" takes the EXIF branch, while a ".jpeg" name
            // takes the bitmap branch.
            if(type.toLowerCase().equals(".jpg")){
                ExifInterface exifInterface = new ExifInterface(getPhotoFilePath(fileName));
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                // For any value other than 90, 180 or 270 (missing, normal or mirrored), the tag
                // is overwritten with a plain 90 or 270. A value that is already rotated is turned
                // relative to itself by ExifInterface.rotate, so 90 turned clockwise becomes 180.
                if(orientation != ExifInterface.ORIENTATION_ROTATE_90 && orientation != ExifInterface.ORIENTATION_ROTATE_180 && orientation != ExifInterface.ORIENTATION_ROTATE_270){
                    if(clockwise)exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                    else exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
                } else{
                    if(clockwise)exifInterface.rotate(90);
                    else exifInterface.rotate(-90);
                }
                // The attribute changes live only in memory until this call writes them back into
                // the file.
                exifInterface.saveAttributes();
            } else{
                Bitmap currentBitmap = BitmapFactory.decodeFile(getPhotoFilePath(fileName));
                Bitmap rotatedBitmap;
                if(clockwise) rotatedBitmap = BitmapUtil.rotateBitmap(currentBitmap, 90);
                else rotatedBitmap = BitmapUtil.rotateBitmap(currentBitmap, -90);

                FileOutputStream outputStream = null;

                try {
                    outputStream = new FileOutputStream(getPhotoFilePath(fileName));
                    // The result is always written as JPEG at quality 100, whatever the original
                    // format, so a PNG name ends up holding JPEG data.
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }

        } catch (IOException e) {}
    }

    /**
     * Returns the name of the EXIF orientation of a picture in the pictures folder. It returns an
     * empty string for other values, such as the flipped or transposed ones, and when the file
     * cannot be read.
     */
    public String getPictureOrientationString(String fileName){
        String result = "";

        try {
            ExifInterface exifInterface = new ExifInterface(getPhotoFilePath(fileName));
            // The default 0 equals ORIENTATION_UNDEFINED, so a picture without the tag yields
            // "ORIENTATION_UNDEFINED" rather than an empty string.
            int orientationInt = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            switch (orientationInt) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    result = "ORIENTATION_UNDEFINED";
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    result = "ORIENTATION_NORMAL";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = "ORIENTATION_ROTATE_90";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = "ORIENTATION_ROTATE_180";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = "ORIENTATION_ROTATE_270";
                    break;
            } //end SWITCH

        } catch (IOException e) {} //end TRY-CATCH

        return result;
    }

    /**
     * Same mapping as getPictureOrientationString, but it takes a full path instead of a name
     * inside the pictures folder.
     */
    public String getPictureOrientationStringByPath(String path){
        String result = "";

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientationInt = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            switch (orientationInt) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    result = "ORIENTATION_UNDEFINED";
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    result = "ORIENTATION_NORMAL";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = "ORIENTATION_ROTATE_90";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = "ORIENTATION_ROTATE_180";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = "ORIENTATION_ROTATE_270";
                    break;
            } //end SWITCH

        } catch (IOException e) {} //end TRY-CATCH

        return result;
    }

    //================================= Files And Folders =========================================
    public void createFolderNameCheckFolderIfNotExists(){
        // Recreates the Temp and FolderNameCheck folders in case they were deleted after
        // construction, for example by a recursive delete of Temp.
        mTempDirectory = createFolderIfNotExistsString(mProgramFilesDirectory, "Temp");
        mFolderNameCheckDirectory = createFolderIfNotExistsString(mTempDirectory, "FolderNameCheck");
    }

    /**
     * Tests a folder name by really creating it inside FolderNameCheck and then deleting it again.
     * A name with a slash, such as "a/b", is rejected without touching the disk. A name that the
     * file system refuses, or that already exists there, returns false because mkdir fails.
     */
    public boolean folderNameIsAcceptable(String folderName){
        boolean result = false;

        if(!TextUtil.stringContainsSlash(folderName)) {
            createFolderNameCheckFolderIfNotExists();

            File folder = new File(mFolderNameCheckDirectory, folderName);
            result = folder.mkdir();

            // The probe folder is removed only when it was created by this call, so a folder that
            // already existed is never deleted.
            if(result){
                //remove the test folder
                folder.delete();
            }
        } //end IF String do not contains slash "/"

        return result;
    }

    /**
     * Deletes only a regular file. A directory with that name is left untouched, and the result is
     * false when nothing was deleted.
     */
    public boolean deleteFileIfExists(String directory, String fileName){
        boolean result = false;

        File file = new File(directory, fileName);
        if(file.exists() && file.isFile())
        {
            result = file.delete();
        }

        return result;
    }

    public boolean deleteFileIfExists(String filePath){
        boolean result = false;

        File file = new File(filePath);
        if(file.exists() && file.isFile())
        {
            result = file.delete();
        }

        return result;
    }

    /**
     * Non-recursive: it removes only the files directly inside folderPath. listFiles returns null
     * for a path that is not a directory, and the null check covers that case.
     */
    public void deleteAllFilesInsideFolder(String folderPath){
        File folder = new File(folderPath);

        if (folder.exists()) {
            File list[] = folder.listFiles();
            if (list != null && list.length > 0) {
                for( int i=0; i< list.length; i++) {
                    if (list[i].isFile()) {
                        list[i].delete();
                    }
                }
            }
        }
    }

    /**
     * Each child directory is removed with all of its contents, while the files directly inside
     * folderPath are kept.
     */
    public void deleteAllFoldersInsideFolder(String folderPath){
        File folder = new File(folderPath);

        if (folder.exists()) {
            File list[] = folder.listFiles();
            if (list != null && list.length > 0) {
                for( int i=0; i< list.length; i++) {
                    if (list[i].isDirectory()) {
                        deleteFolderIfExists(list[i].getPath());
                    }
                }
            }
        }
    }

    /**
     * Empties folderPath completely, both files and subfolders recursively, but keeps folderPath
     * itself.
     */
    public void deleteAllFilesAndFoldersInsideFolder(String folderPath){
        File folder = new File(folderPath);

        if (folder.exists()) {
            File list[] = folder.listFiles();
            if (list != null && list.length > 0) {
                for( int i=0; i< list.length; i++) {
                    if (list[i].isFile()) {
                        list[i].delete();
                    } else {
                        deleteFolderIfExists(list[i].getPath());
                    }
                }
            }
        }
    }

    /**
     * Copies any file byte for byte in 1024-byte chunks and overwrites the target. IOException is
     * swallowed, so a failure can leave the target partly written or not created at all.
     */
    public void copyPicture(String from, String to){
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            File fileFrom = new File(from);
            File fileTo = new File(to);

            //create output stream
            inputStream = new FileInputStream(fileFrom);
            outputStream = new FileOutputStream(fileTo);

            // Transfer bytes from input to output stream
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop. A full read returns up to 1024
            // bytes, and only len of them are written.
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }

        } catch (IOException e) {}
        finally {
            try {
                // Close the streams
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {}
        } //TRY-CATCH-FINALLY
    }

    /**
     * Unlike the path overload, this one passes IOException to the caller. It also closes the
     * caller's inputStream, so that stream cannot be reused afterwards.
     */
    public void copyPicture(InputStream inputStream, String to) throws IOException {
        OutputStream outputStream = null;

        File fileTo = new File(to);

        try {
            //create output stream
            outputStream = new FileOutputStream(fileTo);

            // Transfer bytes from input to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
        }
        finally {
            // Close the streams
            inputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
        } //TRY-CATCH-FINALLY
    }

    /**
     * Returns false for a directory with that name as well as for a missing path.
     */
    public boolean fileExists(String directory, String fileName){
        boolean result = false;

        File file = new File(directory, fileName);
        if(file.exists() && file.isFile())
        {
            result = true;
        }

        return result;
    }

    public boolean fileExists(String filePath){
        boolean result = false;

        File file = new File(filePath);
        if(file.exists() && file.isFile())
        {
            result = true;
        }

        return result;
    }

    /**
     * Creates only the last level; if directory does not exist, mkdir fails and the path is still
     * returned.
     */
    public String createFolderIfNotExistsString(String directory, String folderName){
        File f = new File(directory, folderName); //create folder reference
        if(!f.exists()) f.mkdir(); //create folder if not exist
        return f.getPath();
    }

    public String createFolderIfNotExistsString(String path){
        File f = new File(path); //create folder reference
        if(!f.exists()) f.mkdir(); //create folder if not exist
        return f.getPath();
    }

    /**
     * Reads the file in two passes: the first counts the lines to size the array, and the second
     * fills it. A missing, unreadable or empty file gives a zero-length array. For example,
     * "a\nb\n" has two lines and gives {"a","b"}.
     */
    public String[] readMassivFromFile(String path){

        String[] data = new String[0];

        try {
            // Read from the file
            BufferedReader buffer = new BufferedReader(new FileReader(path));

            int dataLenght = 0;
            while (buffer.readLine() != null) {
                dataLenght++;
            } //Count lenght of massiv

            buffer.close();

            if(dataLenght > 0){
                data = new String[dataLenght];

                buffer = new BufferedReader(new FileReader(path));

                for(int lenght = 0; lenght < dataLenght; lenght++)
                    data[lenght] = buffer.readLine();

                buffer.close();
            } //IF file not empty

        }
        catch (IOException e) {} //CATCH TRY-CATCH-FINALLY - no file - empty Array

        return data;
    }

    /**
     * Returns only the first line, without its line terminator. It returns "" when the file cannot
     * be opened, and null for an empty file because readLine returns null at end of stream.
     */
    public String readStringFromFile(String path){

        String data = "";

        try {
            // Read from the file
            BufferedReader buffer = new BufferedReader(new FileReader(path));

            data = buffer.readLine();

            buffer.close();

        }
        catch (IOException e) {} //CATCH TRY-CATCH-FINALLY - no file - empty String

        return data;
    }

    /**
     * Each element is written followed by "\n", so {"a","b"} becomes "a\nb\n" and
     * readMassivFromFile reads it back as two entries. An element that contains a newline comes
     * back split. An empty array leaves any existing file unchanged, because the file is never
     * opened.
     */
    public void writeMassivToFile(String[] data, String path){
        int dataLength = data.length;
        if (dataLength>0){

            // Write to the file; the writer is closed even when a write fails
            try (FileWriter writer = new FileWriter(path, false)) {
                for(int i=0; i<dataLength; i++){
                    writer.write(data[i]+"\n");
                }

            } catch (IOException e) {} //CATCH TRY-CATCH-FINALLY

        } //If data not empty
    }

    /**
     * Overwrites the file with data plus "\n", and readStringFromFile returns it without the
     * newline. A null data is concatenated as the text "null".
     */
    public void writeStringToFile(String data, String path){
        // Write to the file; the writer is closed even when the write fails
        try (FileWriter writer = new FileWriter(path, false)) {
            writer.write(data+"\n");

        } catch (IOException e) {} //CATCH TRY-CATCH-FINALLY
    }

    /**
     * Joins the two parts with the platform separator: ("/x/Pictures", "3.jpg") gives
     * "/x/Pictures/3.jpg".
     */
    public String pathCombine(String path1, String path2){

        File file1 = new File(path1, path2);
        return file1.getPath();

    }

    public boolean folderExists(String directory, String folderName){
        File file = new File(directory, folderName);
        return file.exists() && file.isDirectory() ? true : false;
    }

    public boolean folderExists(String folderPath){
        File file = new File(folderPath);
        return file.exists() && file.isDirectory() ? true : false;
    }

    /**
     * Lists the names of regular files only, with no subfolders and no recursion. The order is
     * whatever listFiles returns. A missing folder gives an empty list.
     */
    public List<String> listOfFilesNamesInFolder(String folderPath){
        List<String> fileList = new ArrayList<>(); //List to return

        File directory = new File(folderPath);
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    fileList.add(fileName); //add file to list
                }
            }
        }

        return fileList;
    }

    /**
     * Same filter as listOfFilesNamesInFolder, but each entry is the full path built from
     * folderPath.
     */
    public List<String> listOfFilesPathsInFolder(String folderPath){
        List<String> fileList = new ArrayList<>(); //List to return

        File directory = new File(folderPath);
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    String filePath = file.getPath();
                    fileList.add(filePath); //add file to list
                }
            }
        }

        return fileList;
    }

    /**
     * File.delete removes a directory only when it is empty, so a non-empty folder stays and the
     * result is false. A regular file with that name would be deleted too.
     */
    public boolean deleteEmptyFolderIfExists(String directoryPath, String folderName){
        boolean result = false;

        File f = new File(directoryPath, folderName); //create folder reference
        if(f.exists()) result = f.delete(); //delete folder if exists

        return result;
    }

    public boolean deleteEmptyFolderIfExists(String folderPath){
        boolean result = false;

        File f = new File(folderPath); //create folder reference
        if(f.exists()) result = f.delete(); //delete folder if exists

        return result;
    }

    /**
     * Deletes depth-first: children are removed before their parent, because File.delete cannot
     * remove a directory that still has contents.
     */
    public void deleteFolderIfExists(String directoryPath){
        File f = new File(directoryPath); //create folder reference
        if(f.exists()){
            File[] step0 = f.listFiles(); //create array of child object

            if(step0.length>0){ //If child objects is more than ZERO
                for (File step1 : step0) { //Read all child objects

                    if(step1.isDirectory()) deleteFolderIfExists(step1.getPath());
                    else step1.delete();
                }
            }

            //Delete the main folder f
            f.delete();
        }

    }

    /**
     * Same chunked copy as copyPicture, but IOException reaches the caller; the streams are still
     * closed in finally.
     */
    public void copyFileUsingStream(String from, String to) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            File fileFrom = new File(from);
            File fileTo = new File(to);

            //create output stream
            inputStream = new FileInputStream(fileFrom);
            outputStream = new FileOutputStream(fileTo);

            // Transfer bytes from input to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }

        } finally {
            // Close the streams
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } //TRY-FINALLY
    }

    /**
     * The caller's inputStream is closed here along with the output, even when the copy fails.
     */
    public void copyFileUsingStream(InputStream inputStream, String to) throws IOException {
        OutputStream outputStream = null;

        File fileTo = new File(to);

        try {
            //create output stream
            outputStream = new FileOutputStream(fileTo);

            // Transfer bytes from input to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }

        } finally {
            // Close the streams
            inputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
        } //TRY-FINALLY
    }

    /**
     * Copies through FileChannel.transferFrom starting at position 0 for the whole source size. A
     * missing source makes the method do nothing, without any error.
     */
    public void copyFileUsingChannel(String from, String to) throws IOException {

        File fileFrom = new File(from);
        File fileTo = new File(to);

        //If source file exists
        if(fileFrom.exists()){

            FileChannel source = null;
            FileChannel destination = null;

            try {
                //create streams
                FileInputStream fileInputStream = new FileInputStream(fileFrom);
                source = fileInputStream.getChannel();
                // Opening a FileOutputStream truncates any existing target before the transfer.
                FileOutputStream fileOutputStream = new FileOutputStream(fileTo);
                destination = fileOutputStream.getChannel();

                if (destination != null && source != null) {
                    destination.transferFrom(source, 0, source.size());
                }

            } finally {
                // Close the channels, also when opening the target or the transfer fails
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            } //TRY-FINALLY

        } //END If source exists

    }

    public long fileSize(String filePath){ //Size in bytes, 0 if file doesn't exist

        long size = 0;

        File file = new File(filePath);
        if(file.exists()){
            size = file.length();
        } //END If file exists

        return size;
    }

    /**
     * Chooses the largest unit the size reaches. The value goes through MathUtil.roundFloat with 1
     * and is printed with String.valueOf. For example, 500 gives "500 b", and 1536 is 1536/1024 =
     * 1.5 before rounding, giving a "kb" result. A missing file has size 0 and gives "0 b".
     */
    public String fileSizeString(String filePath){

        long size = fileSize(filePath);
        String result;

        long kb = 1024;         //1 kbyte = 1024 bytes
        long Mb = 1048576;      //1 Mb = 1024 kb
        long Gb = 1073741824L;  //1 Gb = 1024 Mb

        if(size < kb){
            //bytes
            result = String.valueOf(size) + " b";
        } else if(size < Mb){
            //kb
            float isize = size;
            isize = isize/kb;
            isize = MathUtil.roundFloat(isize, 1);
            result = String.valueOf(isize) + " kb";
        } else if(size < Gb){
            //Mb
            float isize = size;
            isize = isize/Mb;
            isize = MathUtil.roundFloat(isize, 1);
            result = String.valueOf(isize) + " Mb";
        } else{
            //Gb
            float isize = size;
            isize = isize/Gb;
            isize = MathUtil.roundFloat(isize, 1);
            result = String.valueOf(isize) + " Gb";
        } //END IF

        return result;
    }


}
