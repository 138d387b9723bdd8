// Stand-in for the fm.icelink conference library (no registry serves it): holds the licence key.
// The library's licence check stays in force: this stand-in knows no valid key and accepts none,
// so a Connection can't be created whatever key the app's settings give.
package fm.icelink;

public final class License {

    private static String key;

    private License() {
    }

    public static void setKey(String licenseKey) {
        key = licenseKey;
    }

    static boolean isValid() {
        return false;
    }
}
