package com.galvemex.distancesupport.model.notification;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

public interface NotificationObserver {

    /**
     * What a received push message asks the app to open.
     */
    enum NotificationIntent {
        NONE,
        CONFERENCE
    }

    boolean initializeNotificationState(GeneralStatus.GeneralState state, NotificationIntent pendingNotificationIntent);

    void didChangeNotificationState(GeneralStatus.GeneralState state, NotificationIntent pendingNotificationIntent,
                                    MyPhonakError error);

    void didRegister(String registrationId, MyPhonakError error);

    /**
     * The model needs the push token: answer with Notification.setTokenToUpload().
     */
    void didTokenRequested();
}
