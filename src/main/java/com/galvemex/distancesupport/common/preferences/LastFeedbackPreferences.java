/*
 * Stores the last feedback entry in a private preferences file named after the class: topic,
 * situation, rating and creation time, together with a format version. set writes all five values
 * through one editor, so they reach the in-memory store in a single apply(). clear removes them
 * all. Each getter returns a fallback when its key is absent: -1 for version and rating, null for
 * topic and situation, and the epoch for the creation date.
 */
package com.galvemex.distancesupport.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;

import java.util.Date;
import java.util.Locale;

public class LastFeedbackPreferences {

    private static final String PREFERENCE_KEY = LastFeedbackPreferences.class.getName();

    private static final String PREFERENCE_VERSION = "PREFERENCE_VERSION";
    private static final String PREFERENCE_TOPIC = "PREFERENCE_TOPIC";
    private static final String PREFERENCE_SITUATION = "PREFERENCE_SITUATION";
    private static final String PREFERENCE_RATING = "PREFERENCE_RATING";
    private static final String PREFERENCE_CREATION_DATE = "PREFERENCE_CREATION_DATE";

    /**
     * set writes this under PREFERENCE_VERSION. getVersion returns -1 when nothing has been
     * stored, which lets a caller tell stored feedback from none.
     */
    private static final int VERSION = 1;

    private LastFeedbackPreferences() {
    }

    public static void set(final Context context, final String topic, final String situation, final int rating,
                           final Date creationDate) {

        getSharedPreferences(context).edit()
                                     .putInt(PREFERENCE_VERSION, VERSION)
                                     .putString(PREFERENCE_TOPIC, topic)
                                     .putString(PREFERENCE_SITUATION, situation)
                                     .putInt(PREFERENCE_RATING, rating)
                                     .putLong(PREFERENCE_CREATION_DATE, creationDate.getTime())
                                     .apply();
    }

    public static void clear(final Context context) {

        getSharedPreferences(context).edit()
                                     .clear()
                                     .apply();
    }

    public static int getVersion(final Context context) {

        return getSharedPreferences(context).getInt(PREFERENCE_VERSION, -1);
    }

    public static String getTopic(final Context context) {

        return getSharedPreferences(context).getString(PREFERENCE_TOPIC, null);
    }

    public static String getSituation(final Context context) {

        return getSharedPreferences(context).getString(PREFERENCE_SITUATION, null);
    }

    public static int getRating(final Context context) {

        return getSharedPreferences(context).getInt(PREFERENCE_RATING, -1);
    }

    public static String getCreationDate(final Context context, final String dateFormat, final String locale) {

        // A missing key gives 0 milliseconds, which formats as 1 January 1970 UTC, shown in the
        // device's default time zone.
        long millis = getSharedPreferences(context).getLong(PREFERENCE_CREATION_DATE, 0);
        Date creationDate = new Date(millis);

        // dateFormat is a SimpleDateFormat pattern, locale a language tag such as "de-CH".
        return new SimpleDateFormat(dateFormat, Locale.forLanguageTag(locale)).format(creationDate);
    }

    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

}
