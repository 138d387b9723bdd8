/*
 * Sends a forgot-password request as a form-encoded HTTP POST on a background thread and reports
 * the outcome on the main thread. The constructor fixes the form fields and reads the target URL
 * from configuration. doInBackground writes the body and reads the status code. onPostExecute
 * turns the boolean result into a null or non-null error for the callback.
 */
package com.galvemex.distancesupport.model.setup;

import android.os.AsyncTask;
import android.util.Log;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ResetPasswordHandler extends AsyncTask<String, String, Boolean> {
    private static final String UTF_8 = "UTF-8";
    private static final String POST = "POST";
    private static final String TAG = ResetPasswordHandler.class.getSimpleName();
    private static final String EMAIL_TAG = "email";
    private static final String LANGUAGE_TAG = "language";
    private static final String COUNTRY_TAG = "country";
    private static final String UPDATE_TYPE_TAG = "update_type";
    private static final String UPDATE_TYPE = "forgot_password";
    private HashMap<String, String> postDataParams;
    private String urlString;
    private SetupInteractorCallback callback;

    public ResetPasswordHandler(String email, String language, String country, SetupInteractorCallback callback) {
        this.callback = callback;
        postDataParams = new HashMap<>();
        postDataParams.put(EMAIL_TAG, email);
        postDataParams.put(LANGUAGE_TAG, language);
        postDataParams.put(COUNTRY_TAG, country);
        postDataParams.put(UPDATE_TYPE_TAG, UPDATE_TYPE);
        // Read once at construction; a null or malformed value makes new URL throw in
        // doInBackground, which ends as a failed result.
        urlString = Factory.instance.getConfiguration().getParameter("PROFILE_RESET_PASSWORD_URL");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The varargs passed to execute are not read; all input comes from the fields.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        boolean success = true;
        HttpURLConnection httpURLConnection = null;
        OutputStream bufferedOutputStream = null;
        BufferedWriter bufferedWriter = null;
        // Stays 0 when any step before getResponseCode throws, so exceptions are reported as a
        // failure with code 0.
        int responseCode = 0;

        try {
            URL url = new URL(urlString);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod(POST);
            httpURLConnection.setDoOutput(true);
            bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(bufferedOutputStream, UTF_8));
            bufferedWriter.write(getPostDataString(postDataParams));
            bufferedWriter.flush();
            bufferedWriter.close();
            bufferedOutputStream.close();

            responseCode = httpURLConnection.getResponseCode();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            try {
                // Closing the writer also closes the wrapped streams; the stream is closed
                // directly only when the writer was never created. A second close after the one in
                // the try block has no effect.
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                } else if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException ignored) {
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        // Only 200 counts as success; for example, a 204 or 302 response yields false.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            success = false;
        }

        if (!success) {
            Log.e(TAG, "reset password request failed with error code = " + responseCode);
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Every failure, whatever the status code, maps to the same generic error.
        MyPhonakError error = aBoolean ? null : new MyPhonakError("Failed to reset password");
        callback.finished(error);
    }

    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // HashMap iteration order is unspecified, so the order of the four fields in the body is
        // not fixed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            // Keys and values are URL-encoded as UTF-8. For example, "forgot_password" stays as it
            // is and a space in a value becomes "+", giving a body like
            // update_type=forgot_password&...
            result.append(URLEncoder.encode(entry.getKey(), UTF_8));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), UTF_8));
        }

        return result.toString();
    }
}
