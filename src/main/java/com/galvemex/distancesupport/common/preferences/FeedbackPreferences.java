/*
 * Persists a single Bundle as a string in a private preferences file. setBundle writes the bundle
 * into a Parcel, gzips the marshalled bytes and Base64-encodes the result. getBundle decodes,
 * gunzips and unmarshalls in the reverse order. An IOException in either direction gives null.
 * clear removes every key in this file.
 */
package com.galvemex.distancesupport.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class FeedbackPreferences {

    private static final String PREFERENCE_KEY = FeedbackPreferences.class.getName();

    private static final String PREFERENCE_FEEDBACK_BUNDLE = "PREFERENCE_FEEDBACK_BUNDLE";

    private FeedbackPreferences() {
    }

    public static void setBundle(final Context context, final Bundle feedbackBundle) {

        // On failure this is null, and putString with a null value removes the key, so getBundle
        // then returns null.
        String feedbackBundleString = serializeBundle(feedbackBundle);

        getSharedPreferences(context).edit()
                .putString(PREFERENCE_FEEDBACK_BUNDLE, feedbackBundleString)
                .apply();
    }

    public static Bundle getBundle(final Context context) {

        // Null means nothing has been stored yet, or a stored bundle has been removed.
        String versionString = getSharedPreferences(context).getString(PREFERENCE_FEEDBACK_BUNDLE, null);

        Bundle bundle = null;
        if (versionString != null) {
            bundle = deserializeBundle(versionString);
        }

        return bundle;
    }

    public static void clear(final Context context) {

        getSharedPreferences(context).edit()
                .clear()
                .apply();
    }


    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    //
    // Serialization methods
    //
    private static String serializeBundle(final Bundle bundle) {
        String result = null;
        // Parcels come from a shared pool, so the finally block must recycle this one whether or
        // not serialization succeeds.
        Parcel parcel = Parcel.obtain();

        try {
            parcel.writeBundle(bundle);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(
                    new BufferedOutputStream(byteArrayOutputStream));
            // marshall() returns the raw bytes of the bundle written above. These bytes are what
            // deserializeBundle later unmarshalls.
            gzipOutputStream.write(parcel.marshall());
            // Closing the gzip stream writes its trailer and flushes the BufferedOutputStream.
            // Reading the byte array before this would give incomplete compressed data.
            gzipOutputStream.close();

            // Base64.DEFAULT may insert line breaks, and deserializeBundle decodes with the same
            // flag.
            result = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
            result = null;
        }
        finally {
            parcel.recycle();
        }

        return result;
    }

    private static Bundle deserializeBundle(final String data) {
        Bundle result = null;
        Parcel parcel = Parcel.obtain();

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The decompressed data is read in 1024-byte chunks. Each chunk is appended to
            // byteArrayOutputStream until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(
                    Base64.decode(data, Base64.DEFAULT)));

            int count = 0;
            while ((count = gzipInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, count);
            }
            gzipInputStream.close();

            byte[] bytes = byteArrayOutputStream.toByteArray();
            // size() equals bytes.length here, so the whole decompressed buffer is unmarshalled.
            parcel.unmarshall(bytes, 0, byteArrayOutputStream.size());
            // unmarshall leaves the data position at the end of the data, so the position must be
            // rewound to 0 before readBundle.
            parcel.setDataPosition(0);
            result = parcel.readBundle();
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
            result = null;
        }
        finally {
            parcel.recycle();
        }

        return result;
    }
}
