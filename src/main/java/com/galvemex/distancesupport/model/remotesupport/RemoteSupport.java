/*
 * Binds itself to the authentication when constructed and keeps the remote-support service's token
 * in step with it. The initial state, and each STARTED change without error, copy all
 * configuration parameters into the remote-support configuration and then set the token. A change
 * that carries an error resets the service token with that error's message. A change to another
 * state without an error leaves the service as it is.
 */
package com.galvemex.distancesupport.model.remotesupport;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.authentication.Authentication;
import com.galvemex.distancesupport.model.authentication.AuthenticationObserver;
import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.authentication.RSAuthentication;
import com.galvemex.remotesupport.model.configuration.RSConfiguration;
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportService;

/**
 * Joins remote support to this side: keeps the remote-support token set from the authentication
 * and copies the configuration into the remote-support configuration whenever a token arrives.
 */
public class RemoteSupport implements AuthenticationObserver {

    private final RemoteSupportService remoteSupportService;
    private final Authentication authentication;
    private final RSAuthentication rsAuthentication;
    private final Configuration configuration;
    private final RSConfiguration rsConfiguration;

    public RemoteSupport(RemoteSupportService remoteSupportService, Authentication authentication,
                         RSAuthentication rsAuthentication, Configuration configuration,
                         RSConfiguration rsConfiguration) {
        this.remoteSupportService = remoteSupportService;
        this.authentication = authentication;
        this.rsAuthentication = rsAuthentication;
        this.configuration = configuration;
        this.rsConfiguration = rsConfiguration;
        authentication.bindObserver(this);
    }

    private void setToken(String authenticationToken) {
        // Parameters are copied first, so the remote-support configuration is current before the
        // service receives the token.
        rsConfiguration.setParameters(configuration.cloneAllParameters());
        remoteSupportService.setToken(authenticationToken);
    }

    @Override
    public boolean initializeAuthenticationState(GeneralStatus.GeneralState state, String authenticationToken) {
        // A STARTED state with a null token is skipped rather than handed to the service.
        if (state == GeneralStatus.GeneralState.STARTED && authenticationToken != null) {
            setToken(authenticationToken);
        }
        return true;
    }

    @Override
    public void didChangeAuthenticationState(GeneralStatus.GeneralState state, String authenticationToken,
                                             MyPhonakError error) {
        // Example: STARTED with no error sets the token, STOPPED with no error does nothing, and
        // any state with an error resets the token.
        if (state == GeneralStatus.GeneralState.STARTED && error == null) {
            setToken(authenticationToken);
        } else if (error != null) {
            // The error's message is carried over into a RemoteSupportError.
            remoteSupportService.resetTokenWithError(new RemoteSupportError(error.getMessage()));
        }
    }
}
