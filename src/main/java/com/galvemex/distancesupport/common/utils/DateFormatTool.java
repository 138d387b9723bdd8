/*
 * Formats a Date as a label plus a time. Dates that fall today or yesterday, as judged by
 * DateUtils.isToday against the device clock, are shown with the caller's labels; other dates are
 * shown as a day/month/year string. The output depends on the API level: N and above use ICU
 * SimpleDateFormat patterns, M builds strings from the deprecated Date getters, and older versions
 * fall back to Date.toString().
 */
package com.galvemex.distancesupport.common.utils;

import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Date;

public class DateFormatTool {
    private static final String TAG = DateFormatTool.class.getSimpleName();
    /**
     * Null labels are only logged and formatting goes on, so string concatenation renders them as
     * the text null. Example: a date today at 14:30 with today="Today" gives "Today  14:30", with
     * two spaces, because getCustomDateFormat already appends one.
     */
    public static String getCustomDateTimeFormat(Date date, String today, String yesterday){
        String finalFormat = "";
        if( today == null || yesterday == null ){
            Log.e(TAG, "String for today or yesterday should not be null");
        }

        String customDateFormat = getCustomDateFormat(date, today, yesterday);
        finalFormat = customDateFormat + " " + getHM(date);
        return finalFormat;
    }

    public static String getCustomDateFormat(Date date, String today, String yesterday){
        String customDateFormat = "";
        if( isToday(date) ){
            customDateFormat = today + " ";
        }else if( isYesterday(date) ){
            customDateFormat = yesterday + " ";
        } else {
            // Dates other than today or yesterday get no trailing space, unlike the two label
            // cases.
            customDateFormat = getDate(date);
        }
        return customDateFormat;
    }

    // A date is yesterday if shifting it forward by one day lands on today.
    private static boolean isYesterday(Date date){
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    private static boolean isToday(Date date){
        return DateUtils.isToday(date.getTime());
    }

    private static String getHM(Date date){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // HH gives a zero-padded 24-hour hour, so 09:05 becomes "09:05" on this path.
            SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm");
            return sdFormat.format(date);

        } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Hours are not zero-padded on this path, so 09:05 comes out as "9:05".
            return String.valueOf(date.getHours()) + ":" + (date.getMinutes() < 10 ? "0" : "") + String.valueOf(date.getMinutes());

        } else {
            Log.e(TAG, "Not supported android version");
            return date.toString();
        }
    }

    public static String getDate(Date date){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SimpleDateFormat sdFormat = new SimpleDateFormat("dd/MM/yyyy");
            return sdFormat.format(date);

        } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // getMonth is zero-based and getYear counts from 1900, hence the +1 and the 1900.
            // Nothing is zero-padded, so 5 March 2021 gives "5/3/2021", where the N path gives
            // "05/03/2021".
            return String.valueOf(date.getDate()) + "/" + String.valueOf(date.getMonth() + 1) + "/" + String.valueOf(1900 + date.getYear());

        } else {
            Log.e(TAG, "Not supported android version");
            return date.toString();
        }
    }
}
