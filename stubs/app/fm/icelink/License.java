// Stand-in for the fm.icelink conference library (no registry serves it): holds the licence key.
// A Connection cannot be created before a key is set.
package fm.icelink;

public final class License {

    private static String key;

    private License() {
    }

    public static void setKey(String licenseKey) {
        key = licenseKey;
    }

    static boolean isSet() {
        return key != null && !key.isEmpty();
    }
}
