// Stand-in for the fm.icelink conference library (no registry serves it): states of a Connection.
package fm.icelink;

public enum ConnectionState {
    New,
    Connecting,
    Connected,
    Failed,
    Closing,
    Closed
}
