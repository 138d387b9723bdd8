/*
 * Started service whose main job is cleanup when the user swipes the app's task away. On that
 * event it halts presence through the factory and removes the conference notification, then stops
 * itself shortly after. Starting it only logs.
 */
package com.galvemex.phonak.dsapp.views.helper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.galvemex.phonak.dsapp.views.conference.NotificationHandler;
import com.galvemex.remotesupport.model.factory.Factory;

public class CleanupService extends Service {

    private static final String TAG = CleanupService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service Started");

        // The system does not restart it if its process is killed after this call.
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved()");
        try {
            Factory.getPresence().emergencyStop();
            NotificationHandler.removeNotification(this);
        }catch (Exception e){}

        final Service service = this;
        // stopSelf runs about 200 ms later on the main thread's looper, after the cleanup calls
        // above have returned.
        new Handler().postDelayed(() -> service.stopSelf(), 200);

    }


}
