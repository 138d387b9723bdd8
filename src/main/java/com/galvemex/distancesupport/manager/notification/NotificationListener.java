/*
 * Listener that receives state changes of the notification manager and the result of registering,
 * given as an id and an error.
 */
package com.galvemex.distancesupport.manager.notification;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

public interface NotificationListener {

    void didChangeState(GeneralStatus notificationStatus);

    void didRegister(String registrationId, MyPhonakError error);
}
