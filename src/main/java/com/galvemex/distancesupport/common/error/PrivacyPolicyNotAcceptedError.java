package com.galvemex.distancesupport.common.error;

/**
 * The backend refused the sign-in until the given privacy version is accepted.
 */
public class PrivacyPolicyNotAcceptedError extends MyPhonakError {

    private final String privacyVersionToAccept;

    public PrivacyPolicyNotAcceptedError(String privacyVersionToAccept) {
        super("privacy policy version " + privacyVersionToAccept + " not accepted");
        this.privacyVersionToAccept = privacyVersionToAccept;
    }

    public String getPrivacyVersionToAccept() {
        return privacyVersionToAccept;
    }
}
