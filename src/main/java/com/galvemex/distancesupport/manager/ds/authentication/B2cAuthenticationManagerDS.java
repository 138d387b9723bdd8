/*
 * Builds the OAuth2 password-grant form that the inherited start sends to the token server.
 */
package com.galvemex.distancesupport.manager.ds.authentication;

import com.galvemex.distancesupport.common.error.MyPhonakError;

import java.util.HashMap;
import java.util.Map;

/**
 * User sign-in with the e-mail and password set in the settings.
 */
public class B2cAuthenticationManagerDS extends TokenAuthenticationManagerDS {

    @Override
    Map<String, String> tokenForm(Map<String, Object> settings) throws MyPhonakError {
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "password");
        // require throws when the e-mail or password is missing or not a String, and start then
        // reports STOPPED with that error.
        form.put("username", require(settings, USERNAME));
        form.put("password", require(settings, PASSWORD));
        // Optional: the field is added only when the setting holds a String and is otherwise left
        // out of the form.
        Object acceptedPrivacyVersion = settings.get(ACCEPTED_PRIVACY_VERSION);
        if (acceptedPrivacyVersion instanceof String) {
            form.put("accepted_privacy_version", (String) acceptedPrivacyVersion);
        }
        return form;
    }
}
