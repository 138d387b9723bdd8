/*
 * Keeps the sign-in email and password as two parameters of the Configuration from
 * Factory.instance. It copies them to and from a private SharedPreferences file so they outlast a
 * restart. setCredentials writes the parameters and areCredentialsSet reads them. saveCredentials
 * copies the current parameters into the file, applySavedCredentials copies them back, and
 * clearCredentials empties both the parameters and the file. The preference keys are the same
 * strings as the parameter names.
 */
package com.galvemex.distancesupport.model.setup;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.distancesupport.model.factory.Factory;

/**
 * The credentials of the user sign-in: set in the configuration, where the user authentication
 * reads them, and saved in the preferences for the next start.
 */
public final class AuthenticationHelper {

    private static final String USERNAME = "DSM_PARAM_AUTHENTICATION_B2C_USERNAME";
    private static final String PASSWORD = "DSM_PARAM_AUTHENTICATION_B2C_PASSWORD";
    private static final String TO_ACCEPT_PRIVACY_VERSION = "DSM_PARAM_AUTHENTICATION_B2C_TO_ACCEPT_PRIVACY_VERSION";
    /**
     * The preference file is named after the fully qualified class name, so moving or renaming the
     * class points at a different, empty file.
     */
    private static final String PREFERENCE_KEY = AuthenticationHelper.class.getName();

    private AuthenticationHelper() {
    }

    public static void setCredentials(String email, String password) {
        Configuration configuration = Factory.instance.getConfiguration();
        configuration.setParameter(USERNAME, email);
        configuration.setParameter(PASSWORD, password);
    }

    public static boolean areCredentialsSet() {
        Configuration configuration = Factory.instance.getConfiguration();
        // Both values must be non-null; an empty string counts as set.
        return configuration.getParameter(USERNAME) != null && configuration.getParameter(PASSWORD) != null;
    }

    public static void saveCredentials(Context context) {
        Configuration configuration = Factory.instance.getConfiguration();
        // A parameter that is null makes putString remove that key. apply writes to disk
        // asynchronously.
        getSharedPreferences(context).edit()
                .putString(USERNAME, configuration.getParameter(USERNAME))
                .putString(PASSWORD, configuration.getParameter(PASSWORD))
                .apply();
    }

    public static void clearCredentials(Context context) {
        // The parameters are nulled first, so areCredentialsSet is false at once, before the
        // asynchronous clear of the file.
        setCredentials(null, null);
        getSharedPreferences(context).edit().clear().apply();
    }

    public static void applySavedCredentials(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String email = sharedPreferences.getString(USERNAME, null);
        String password = sharedPreferences.getString(PASSWORD, null);
        // A pair is applied only when it is complete. If either value is missing, the
        // configuration keeps whatever it already holds.
        if (email != null && password != null) {
            setCredentials(email, password);
        }
    }

    public static void clearPrivacyPolicyVersionToAccept() {
        // Sets the pending privacy version parameter to null, the same way clearCredentials
        // empties the credential parameters.
        Factory.instance.getConfiguration().setParameter(TO_ACCEPT_PRIVACY_VERSION, null);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }
}
