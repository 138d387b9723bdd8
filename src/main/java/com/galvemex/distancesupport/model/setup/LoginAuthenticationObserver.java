/*
 * Turns authentication state callbacks into SetupInteractorCallback.finished calls. It passes null
 * when authentication is STARTED, with a token at bind time or without an error on a change. It
 * passes an error when authentication stops or reports a failure.
 */
package com.galvemex.distancesupport.model.setup;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.authentication.AuthenticationObserver;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

/**
 * Tells the login whether the user sign-in got a token.
 */
public class LoginAuthenticationObserver implements AuthenticationObserver {

    private final SetupInteractorCallback callback;

    public LoginAuthenticationObserver(SetupInteractorCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean initializeAuthenticationState(GeneralStatus.GeneralState state, String authenticationToken) {
        // At bind time, only STARTED with a non-null token finishes; any other state waits for
        // didChangeAuthenticationState.
        if (state == GeneralStatus.GeneralState.STARTED && authenticationToken != null) {
            callback.finished(null);
        }
        return true;
    }

    @Override
    public void didChangeAuthenticationState(GeneralStatus.GeneralState state, String authenticationToken,
                                             MyPhonakError error) {
        if (state == GeneralStatus.GeneralState.STARTED && error == null) {
            callback.finished(null);
        } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
            callback.finished(error != null ? error : new MyPhonakError(state.toString()));
        }
    }
}
