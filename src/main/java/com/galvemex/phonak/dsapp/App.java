package com.galvemex.phonak.dsapp;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.UUID;

/**
 * The application. It brings up Firebase from the app's own settings (res/values), builds the
 * model through ModelManager on every way into the app, so that the factories and the navigator
 * exist for whichever screen starts first, and logs the activity lifecycle.
 */
public class App extends Application {

    /**
     * Key of this run: the logger's key and the upload manager's session id.
     */
    private static final String SESSION_KEY = UUID.randomUUID().toString();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setApiKey(getString(R.string.google_api_key))
                    .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                    .setProjectId(getString(R.string.project_id))
                    .build());
        }
        initModelManager(this);
    }

    /**
     * Builds the model once; later calls find it built.
     */
    public static void initModelManager(Context context) {
        ModelManager.getInstance(SESSION_KEY, context.getApplicationContext());
    }
}
