package com.galvemex.distancesupport.model.authentication;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

/**
 * Observer of an Authentication. The token is given only while STARTED.
 */
public interface AuthenticationObserver {

    boolean initializeAuthenticationState(GeneralStatus.GeneralState state, String authenticationToken);

    void didChangeAuthenticationState(GeneralStatus.GeneralState state, String authenticationToken, MyPhonakError error);
}
