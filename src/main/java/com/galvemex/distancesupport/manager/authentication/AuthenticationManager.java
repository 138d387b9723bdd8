package com.galvemex.distancesupport.manager.authentication;

import java.util.Map;

/**
 * Obtains an access token from the token server. Reports STARTING, then STARTED with the token, or
 * STOPPED with an error; stop() reports STOPPING, then STOPPED.
 */
public interface AuthenticationManager {

    void addListener(AuthenticationListener listener);

    void start(Map<String, Object> settings);

    void stop();
}
