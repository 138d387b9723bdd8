// Stand-in for the fm.icelink conference library (no registry serves it): the library version
// the app reports. It names this stand-in, not a release of the library.
package fm.icelink;

public final class Build {

    private Build() {
    }

    public static String getVersion() {
        return "0.0.0-standin";
    }
}
