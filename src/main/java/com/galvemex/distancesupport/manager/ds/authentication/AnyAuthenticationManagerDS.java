/*
 * Chooses the token form anew on each start call from the settings present, so one manager covers
 * both kinds of sign-in.
 */
package com.galvemex.distancesupport.manager.ds.authentication;

import com.galvemex.distancesupport.common.error.MyPhonakError;

import java.util.Map;

/**
 * Signs in as the user when credentials are set, else as the app.
 */
public class AnyAuthenticationManagerDS extends TokenAuthenticationManagerDS {

    private final B2cAuthenticationManagerDS user = new B2cAuthenticationManagerDS();
    private final M2mAuthenticationManagerDS app = new M2mAuthenticationManagerDS();

    @Override
    Map<String, String> tokenForm(Map<String, Object> settings) throws MyPhonakError {
        // Both keys only need to be non-null here; the user form then still requires Strings, so a
        // numeric password, for example, fails instead of falling back to app sign-in.
        if (settings.get(USERNAME) != null && settings.get(PASSWORD) != null) {
            return user.tokenForm(settings);
        }
        return app.tokenForm(settings);
    }
}
