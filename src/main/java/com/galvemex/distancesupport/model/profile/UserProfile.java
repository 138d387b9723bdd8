/*
 * Holds the profile manager alongside the authentication and configuration, each set once at
 * construction. The class declares no methods beyond its constructor.
 */
package com.galvemex.distancesupport.model.profile;

import com.galvemex.distancesupport.manager.profile.UserProfileManager;
import com.galvemex.distancesupport.model.authentication.Authentication;
import com.galvemex.distancesupport.model.configuration.Configuration;

/**
 * The user profile. The app reads and changes nothing of it yet.
 */
public class UserProfile {

    /**
     * Final, so an instance stays tied to these three references.
     */
    private final UserProfileManager userProfileManager;
    private final Authentication authentication;
    private final Configuration configuration;

    public UserProfile(UserProfileManager userProfileManager, Authentication authentication, Configuration configuration) {
        this.userProfileManager = userProfileManager;
        this.authentication = authentication;
        this.configuration = configuration;
    }
}
