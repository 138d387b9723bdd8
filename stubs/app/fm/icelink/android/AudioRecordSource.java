// Stand-in for the fm.icelink conference library (no registry serves it): the microphone source.
// Starting it routes capture to a Bluetooth headset when one is available, unless a subclass
// overrides routeToBluetoothHeadset.
package fm.icelink.android;

import android.content.Context;
import android.media.AudioManager;

import fm.icelink.AudioConfig;

public class AudioRecordSource {

    private final Context context;
    private final AudioConfig config;
    private boolean started;
    private boolean muted;

    public AudioRecordSource(Context context, AudioConfig config) {
        this.context = context;
        this.config = config;
    }

    public AudioConfig getConfig() {
        return config;
    }

    /**
     * This only sets the flag and may turn on Bluetooth SCO. Nothing is recorded, unlike the
     * library's source, which captures audio from the microphone.
     */
    public void start() {
        if (!started) {
            started = true;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && audioManager.isBluetoothScoAvailableOffCall()) {
                routeToBluetoothHeadset();
            }
        }
    }

    public void stop() {
        if (started) {
            started = false;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void routeToBluetoothHeadset() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }
}
