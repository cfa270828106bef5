/*
 * Stores one RateApplication as single-line JSON in Databases/RateApplication.json, using the
 * base-class text helpers. Loading returns the stored object. If the folder, the file or its
 * content is missing, it builds a default that is not yet rated, with a reminder 14 days from now,
 * and saves that default right away. Because of that save, later loads read the same reminder time
 * back instead of moving it forward. Saving null deletes the file.
 */
package maksim.kolosov.highlightonthephoto.databases;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Date;

import maksim.kolosov.highlightonthephoto.models.RateApplication;

public class RateApplicationDatabaseMaster extends DatabaseMaster {

    //================================= Fields ====================================================
    private final String mRateApplicationDatabaseFilePath;


    //================================= Constructor ===============================================
    public RateApplicationDatabaseMaster(Context context) {
        super(context);

        // getDatabasesDirectory is available only after super has created the Databases folder.
        mRateApplicationDatabaseFilePath = pathCombine(getDatabasesDirectory(), "RateApplication.json");
    }

    //=============================================================================================

    public RateApplication loadRateApplication(){
        RateApplication rateApplication;

        if(folderExists(getDatabasesDirectory())){
            if(fileExists(mRateApplicationDatabaseFilePath)){

                //load
                String json = readStringFromFile(mRateApplicationDatabaseFilePath);
                // A null from readStringFromFile makes Gson return null here: load the default.
                rateApplication = new Gson().fromJson(json, RateApplication.class);
                // An empty file is read as null, which Gson turns into null. The default then
                // replaces it and is also written to disk.
                if(rateApplication == null) rateApplication = loadDefaultRateApplication();

            } else{

                //no file << load default
                rateApplication = loadDefaultRateApplication();

            }//END IF file exists

        } else{

            //no folder << load default
            rateApplication = loadDefaultRateApplication();

        }//END IF folder exists

        return rateApplication;
    }

    public void saveRateApplication(RateApplication rateApplication){

        if(rateApplication != null){
            String json = new Gson().toJson(rateApplication);
            writeStringToFile(json, mRateApplicationDatabaseFilePath);
        } else{
            deleteFileIfExists(mRateApplicationDatabaseFilePath);
        } //END IF rateApplication is NULL

    }

    private RateApplication loadDefaultRateApplication(){
        RateApplication rateApplication = new RateApplication();

        rateApplication.setRatePerformed(false);
        long currentTime = new Date().getTime();
        // 14 days × 86,400,000 ms per day = 1,209,600,000 ms, added to the current epoch time.
        rateApplication.setTimeToRemindInMillis(currentTime + 1209600000L); //remind in 14 days
        // Persisting here fixes the reminder time at the first load that finds no data.
        saveRateApplication(rateApplication);

        return rateApplication;
    }

}
