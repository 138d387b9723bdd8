/*
 * Builds the OAuth2 client-credentials form that the inherited start posts to the token server.
 */
package com.galvemex.distancesupport.manager.ds.authentication;

import com.galvemex.distancesupport.common.error.MyPhonakError;

import java.util.HashMap;
import java.util.Map;

/**
 * App (machine-to-machine) sign-in with the client credentials of the app.
 */
public class M2mAuthenticationManagerDS extends TokenAuthenticationManagerDS {

    @Override
    Map<String, String> tokenForm(Map<String, Object> settings) throws MyPhonakError {
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "client_credentials");
        // Both client credentials must be Strings; a missing one throws before any request is
        // made, and start reports STOPPED.
        form.put("client_id", require(settings, CLIENT_ID_M2M));
        form.put("client_secret", require(settings, CLIENT_SECRET_M2M));
        return form;
    }
}
