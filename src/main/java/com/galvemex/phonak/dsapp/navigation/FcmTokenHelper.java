/*
 * Uploads the device's Firebase messaging token through the app's notification component when that
 * component reports an upload is needed. checkFcmTokenAndUpdate binds this observer and registers
 * at once if the service was already seen as started. Otherwise didChangeNotificationState
 * registers once STARTED arrives without error. The component pulls the token through
 * didTokenRequested. After registration, a stop or an error, the observer unbinds itself through
 * the handler.
 */
package com.galvemex.phonak.dsapp.navigation;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.notification.NotificationObserver;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

public class FcmTokenHelper implements NotificationObserver {

    private static final String TAG = FcmTokenHelper.class.getSimpleName();
    /**
     * Created with the constructing thread's looper, so instances must be built on a thread that
     * has one.
     */
    private final Handler handler = new Handler();
    private boolean started = false;

    public void checkFcmTokenAndUpdate() {
        if (Factory.instance.getNotification().isTokenUploadNeeded()) {
            Factory.instance.getNotification().bindObserver(this);

            // True only if initializeNotificationState has already reported STARTED to this
            // instance.
            if (started) {
                Factory.instance.getNotification().register();
            }
        }
    }

    @Override
    public boolean initializeNotificationState(final GeneralStatus.GeneralState state,
                                               final NotificationIntent pendingNotificationIntent) {
        if (state == GeneralStatus.GeneralState.STARTED) {
            started = true;
        }

        // Always reports success, whatever the state.
        return true;
    }

    @Override
    public void didChangeNotificationState(final GeneralStatus.GeneralState state,
                                           final NotificationIntent pendingNotificationIntent,
                                           final MyPhonakError error) {
        if (state == GeneralStatus.GeneralState.STARTED && error == null) {
            Factory.instance.getNotification().register();
        } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
            unbindNotificationAsync();
            Log.e(TAG, "from didchangeMotificationState : " + error);
        }
    }

    @Override
    public void didRegister(final String registrationId, final MyPhonakError error) {
        if (error != null) {
            Log.e(TAG, "Registration (upload FCM token) failed : " + error);
        } else {
            Log.d(TAG, "token Successfully register in backened");
        }
        unbindNotificationAsync();
    }

    @Override
    public void didTokenRequested() {
        final String token = FirebaseInstanceId.getInstance().getToken();
        Factory.instance.getNotification().setTokenToUpload(token);
    }

    private void unbindNotificationAsync() {
        // Posted so the observer is removed after the current callback returns. started is reset
        // so a reused instance waits for STARTED again.
        handler.post(() -> {
            started = false;
            Factory.instance.getNotification().unbindObserver(FcmTokenHelper.this);
        });
    }
}
