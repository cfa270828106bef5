/*
 * Formats dates in the device's first configured locale and reports the default time zone's offset
 * from UTC in milliseconds. Each format call builds a new SimpleDateFormat and picks the locale
 * API according to the Android version.
 */
package maksim.kolosov.highlightonthephoto.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DatesUtil {


    /**
     * The pattern gives a two-digit day, the full month name in the chosen locale and a four-digit
     * year.
     */
    public static String getFormattedDateString(Context context, Date date) {

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat;
        // Android N and later hold a locale list whose index 0 is the first-preferred locale;
        // older versions expose only the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dateFormat = new SimpleDateFormat("dd MMMM yyyy", context.getResources().getConfiguration().getLocales().get(0));
        } else {
            //noinspection deprecation
            dateFormat = new SimpleDateFormat("dd MMMM yyyy", context.getResources().getConfiguration().locale);
        }

        // The formatter is local to this call, so threads never share one; SimpleDateFormat itself
        // is not thread-safe.
        return dateFormat.format(date);
    }

    /**
     * Works the same way but takes any pattern; an invalid pattern makes the constructor throw
     * IllegalArgumentException.
     */
    public static String getFormattedDateString(Context context, Date date, String format) {

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dateFormat = new SimpleDateFormat(format, context.getResources().getConfiguration().getLocales().get(0));
        } else {
            //noinspection deprecation
            dateFormat = new SimpleDateFormat(format, context.getResources().getConfiguration().locale);
        }

        return dateFormat.format(date);
    }



    /**
     * Includes any daylight-saving shift in effect now; for example, a zone at UTC+3 returns
     * 10800000.
     */
    public static int getTimezoneOffset() {
        //Get the default TimeZone
        TimeZone timeZone = TimeZone.getDefault();

        //Compute TimeZone Offset from GMT at currentMoment
        return timeZone.getOffset((new Date()).getTime());
    }

    /**
     * Computes the same offset at the given epoch milliseconds, so a moment inside daylight saving
     * can differ from the current offset.
     */
    public static int getTimezoneOffset(long momentInMillis) {
        //Get the default TimeZone
        TimeZone timeZone = TimeZone.getDefault();

        //Compute TimeZone Offset from GMT at given moment
        return timeZone.getOffset(momentInMillis);
    }
}
