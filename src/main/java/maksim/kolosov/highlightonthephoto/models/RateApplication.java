/*
 * Records whether the user has already rated the app and when to remind them again. It also
 * exposes two fixed store addresses as static constants, so callers need no instance to read them.
 */
package maksim.kolosov.highlightonthephoto.models;

public class RateApplication {

    private static final String sAppFullLink = "https://play.google.com/store/apps/details?id=example.author.highlightonthephoto";
    /**
     * Scheme-based form of the same store listing that the full web address above points to.
     */
    private static final String sAppLink = "market://details?id=example.author.highlightonthephoto";


    private boolean mRatePerformed; // true, if user has already performed rating; otherwise, - false
    /**
     * Holds 0 until it is set, because Java initializes long fields to zero.
     */
    private long mTimeToRemindInMillis; // applicable, only if user has chosen 'Remind later' option


    public boolean isRatePerformed() {
        return mRatePerformed;
    }

    public void setRatePerformed(boolean ratePerformed) {
        mRatePerformed = ratePerformed;
    }

    public long getTimeToRemindInMillis() {
        return mTimeToRemindInMillis;
    }

    public void setTimeToRemindInMillis(long timeToRemindInMillis) {
        mTimeToRemindInMillis = timeToRemindInMillis;
    }


    public static String getAppFullLink() {
        return sAppFullLink;
    }

    public static String getAppLink() {
        return sAppLink;
    }
}
