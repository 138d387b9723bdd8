package com.galvemex.remotesupport.manager.ds.shared;

/**
 * The conference library's settings shared by the remote support managers.
 */
public final class IceLink {

    private IceLink() {
    }

    public static String getBuildVersion() {
        return fm.icelink.Build.getVersion();
    }

    /**
     * A null key leaves the library unlicensed, so no conference can start.
     */
    public static void setLicenceKey(String licenceKey) {
        fm.icelink.License.setKey(licenceKey);
    }
}
