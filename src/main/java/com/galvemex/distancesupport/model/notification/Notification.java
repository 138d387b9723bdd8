/*
 * Drives the push-notification manager through the authenticated start and stop cycle and runs the
 * token upload. register() asks observers for the token, they answer through setTokenToUpload(),
 * and the manager's didRegister result is posted to the main thread and given to every observer. A
 * successful result clears tokenUploadNeeded until unvalidateToken sets it again. The pending
 * intent goes along with every state initialization and notification.
 */
package com.galvemex.distancesupport.model.notification;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.manager.notification.NotificationListener;
import com.galvemex.distancesupport.manager.notification.NotificationManager;
import com.galvemex.distancesupport.model.authentication.AuthenticatedManagerModel;
import com.galvemex.distancesupport.model.authentication.Authentication;
import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

import java.util.Map;

import static com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState.STARTED;

/**
 * Uploads the push token of this device for the signed-in user, once per sign-in, and keeps what
 * the last push message asked to open.
 */
public class Notification extends AuthenticatedManagerModel<NotificationObserver> implements NotificationListener {

    private final NotificationManager notificationManager;
    /**
     * Starts true, so a fresh instance asks for an upload; only a successful didRegister clears
     * it.
     */
    private boolean tokenUploadNeeded = true;
    /**
     * Not cleared after it is handed to observers; it stays until setNotificationIntent replaces
     * it.
     */
    private NotificationObserver.NotificationIntent pendingNotificationIntent = NotificationObserver.NotificationIntent.NONE;

    public Notification(NotificationManager notificationManager, Authentication authentication, Configuration configuration) {
        super(authentication, configuration, "Notification");
        this.notificationManager = notificationManager;
        notificationManager.addListener(this);
    }

    public boolean isTokenUploadNeeded() {
        return tokenUploadNeeded;
    }

    /**
     * Asks the observers for the push token, which setTokenToUpload() then sends.
     */
    public void register() {
        // Not STARTED: fails through didRegister, so observers get the error by the same posted
        // path as a manager result.
        if (managerState != STARTED) {
            didRegister(null, notStartedError());
            return;
        }
        // Posted so observers are asked on the main thread, whichever thread calls register().
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (NotificationObserver observer : model.getObservers()) {
                    observer.didTokenRequested();
                }
            }
        });
    }

    public void setTokenToUpload(String pushToken) {
        if (managerState != STARTED) {
            didRegister(null, notStartedError());
        } else if (pushToken == null) {
            didRegister(null, new MyPhonakError("no push token"));
        } else {
            notificationManager.register(pushToken);
        }
    }

    public void setNotificationIntent(NotificationObserver.NotificationIntent notificationIntent) {
        pendingNotificationIntent = notificationIntent;
    }

    /**
     * The token must be uploaded again, e.g. after sign-out.
     */
    public void unvalidateToken() {
        tokenUploadNeeded = true;
    }

    @Override
    protected void startManager(Map<String, Object> settings, String authenticationToken) {
        notificationManager.start(settings, authenticationToken);
    }

    @Override
    protected void stopManager() {
        notificationManager.stop();
    }

    @Override
    public boolean initialize(NotificationObserver observer, GeneralStatus.GeneralState modelGeneralState) {
        // Observers get the pending intent along with the state, on binding and on every change.
        return observer.initializeNotificationState(modelGeneralState, pendingNotificationIntent);
    }

    @Override
    public void notify(NotificationObserver observer, GeneralStatus.GeneralState modelGeneralState, MyPhonakError error) {
        observer.didChangeNotificationState(modelGeneralState, pendingNotificationIntent, error);
    }

    @Override
    public void didChangeState(GeneralStatus notificationStatus) {
        managerStateChanged(notificationStatus);
    }

    @Override
    public void didRegister(final String registrationId, final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An error leaves tokenUploadNeeded as it was, so a later register() can try
                // again.
                if (error == null) {
                    tokenUploadNeeded = false;
                }
                for (NotificationObserver observer : model.getObservers()) {
                    observer.didRegister(registrationId, error);
                }
            }
        });
    }
}
