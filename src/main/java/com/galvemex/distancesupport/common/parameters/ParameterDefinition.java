package com.galvemex.distancesupport.common.parameters;

/**
 * Keys shared with the analytics of the remote control.
 */
public class ParameterDefinition {

    /**
     * One analytics event per adjustment: the program it was made in, whether the value went up
     * or down, and by how much. Keys follow the event name, as in "ModifierUpdateProgramNameKey".
     */
    public enum AnalyticsConstants {
        PROGRAM_VOLUME("ProgramVolume"),
        NOISE_REDUCTION("NoiseReduction"),
        SPEECH_FOCUS("SpeechFocus"),
        DYNAMIC("Dynamic"),
        AMBIENT_BALANCE("AmbientBalance"),
        TINNITUS("Tinnitus"),
        FREQUENCY_BASS("FrequencyBass"),
        FREQUENCY_MIDDLE("FrequencyMiddle"),
        FREQUENCY_TREBLE("FrequencyTreble");

        private final String eventName;

        AnalyticsConstants(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }

        public String getProgramNameKey() {
            return eventName + "ProgramNameKey";
        }

        public String getProgramKey() {
            return eventName + "Key";
        }

        public String getValueIncrease() {
            return "Increase";
        }

        public String getValueDecrease() {
            return "Decrease";
        }

        public String getValueKey() {
            return eventName + "ValueKey";
        }
    }
}
