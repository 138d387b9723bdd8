// Stand-in for the fm.icelink conference library (no registry serves it): the audio format of a
// local audio source, as the remote support conference code uses it.
package fm.icelink;

public class AudioConfig {

    private final int clockRate;
    private final int channelCount;

    public AudioConfig(int clockRate, int channelCount) {
        this.clockRate = clockRate;
        this.channelCount = channelCount;
    }

    public int getClockRate() {
        return clockRate;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
