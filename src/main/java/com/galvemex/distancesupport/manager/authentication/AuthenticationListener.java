/*
 * Callback through which an authentication manager reports each state change, token or error.
 */
package com.galvemex.distancesupport.manager.authentication;

import com.galvemex.distancesupport.common.dto.AuthenticationInfo;

public interface AuthenticationListener {

    void receivedAuthenticationInfo(AuthenticationInfo authenticationInfo);
}
