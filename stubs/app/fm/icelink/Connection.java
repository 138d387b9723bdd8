// Stand-in for the fm.icelink conference library (no registry serves it): a media connection
// between the local sources and one remote peer. It writes a session description (offer) of its
// local streams, takes the peer's answer and reports its states; no media leaves the machine.
package fm.icelink;

import fm.icelink.android.AudioRecordSource;
import fm.icelink.android.CameraSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Connection {

    public interface StateListener {
        void onStateChange(Connection connection);
    }

    private final AudioRecordSource audioSource;
    private final CameraSource videoSource;
    private final List<StateListener> listeners = new ArrayList<>();
    private final String sessionId = UUID.randomUUID().toString();
    private ConnectionState state = ConnectionState.New;
    private boolean remoteAudioMuted;

    public Connection(AudioRecordSource audioSource, CameraSource videoSource) {
        if (!License.isValid()) {
            throw new IllegalStateException("Licence key not accepted");
        }
        this.audioSource = audioSource;
        this.videoSource = videoSource;
    }

    public void addOnStateChange(StateListener listener) {
        listeners.add(listener);
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * Starts the local sources and describes them; the connection is then Connecting.
     */
    public String createOffer() {
        audioSource.start();
        if (videoSource != null) {
            videoSource.start();
        }
        setState(ConnectionState.Connecting);
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(" 1 IN IP4 127.0.0.1\r\n");
        sdp.append("m=audio ").append(audioSource.getConfig().getClockRate()).append('/')
                .append(audioSource.getConfig().getChannelCount()).append("\r\n");
        if (videoSource != null) {
            sdp.append("m=video ").append(videoSource.getWidth()).append('x')
                    .append(videoSource.getHeight()).append("\r\n");
        }
        return sdp.toString();
    }

    /**
     * Takes the peer's answer: an answer with an audio stream connects, anything else fails.
     */
    public void setRemoteDescription(String answer) {
        if (state != ConnectionState.Connecting) {
            return;
        }
        if (answer != null && answer.startsWith("v=0") && answer.contains("m=audio")) {
            setState(ConnectionState.Connected);
        } else {
            stopSources();
            setState(ConnectionState.Failed);
        }
    }

    public void setRemoteAudioMuted(boolean muted) {
        remoteAudioMuted = muted;
    }

    public boolean isRemoteAudioMuted() {
        return remoteAudioMuted;
    }

    public void close() {
        if (state == ConnectionState.Closed || state == ConnectionState.Failed) {
            return;
        }
        setState(ConnectionState.Closing);
        stopSources();
        setState(ConnectionState.Closed);
    }

    private void stopSources() {
        audioSource.stop();
        if (videoSource != null) {
            videoSource.stop();
        }
    }

    private void setState(ConnectionState newState) {
        state = newState;
        for (StateListener listener : new ArrayList<>(listeners)) {
            listener.onStateChange(this);
        }
    }
}
