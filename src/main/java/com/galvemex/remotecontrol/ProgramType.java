package com.galvemex.remotecontrol;

/**
 * Constant order fixes ordinal() and compareTo. Inserting or reordering constants changes both for
 * every later constant.
 */
public enum ProgramType {
    /**
     * UNDEFINED is the first constant, with ordinal 0. It is a separate value from NO_PROGRAM.
     */
    UNDEFINED,
    AUTO,
    /**
     * MUTE and MUTE_PROGRAM are distinct constants and never equal each other.
     */
    MUTE,
    SPEECH_IN_QUIET,
    SPEECH_TV_I_COM_FM_MIC,
    SPEECH_TV_I_COM_MIC,
    SPEECH_IN_NOISE,
    SPEECH_IN_VERY_LOUD_NOISE,
    MUSIC,
    MUSIC_I_COM_MIC,
    MUSIC_FM_MIC,
    PHONE,
    PHONE_T_COIL_MIC,
    PHONE_CLICK_N_TALK_MIC,
    /** Provides dedicated functionality for fm mic. */
    SCHOOL_FM_MIC,
    /** Provides dedicated functionality for fm mic. */
    CALM_SITUATION_FM,
    /** Provides dedicated functionality for fm mic. */
    PHONE_FM_MIC,
    /** Provides dedicated functionality for fm mic. */
    TV_FM_MIC,
    COMFORT_IN_NOISE,
    MANUAL_DIRECTION,
    REVERBERANT_ROOM_QUIET,
    CUSTOM,
    TV_T_COIL_MIC,
    PUBLIC_BUILDINGS_T_COIL_MIC,
    MEASUREMENT,
    /** Internal no program. */
    NO_PROGRAM,
    COMFORT_IN_VERY_LOUD_NOISE,
    PHONE_I_COM,
    /** The premium functionality needs a product key. */
    AUTO_STEREO_ZOOM,
    BINAURAL_WIND_NOISE_CANCELLER,
    /** Special program type for automated testing of hearing devices. */
    SCENARIO_TEST,
    /** Internal balance program for EVO. */
    SPEECH_IN_NOISE_WITH_OMNI_NOISE_FLOOR,
    /** Not related to Constellation. */
    MUTE_PROGRAM,
    /** Not related to Constellation. */
    QUIET,
    /** Not related to Constellation. */
    REVERBERANT_SPEECH,
    /** Not related to Constellation. */
    IN_CAR,
    /** Not related to Constellation. */
    CAR,
    /** Not related to Constellation. */
    CONV1ON1,
    /** Not related to Constellation. */
    CONV_IN_SMALL_GROUP,
    /** Not related to Constellation. */
    CONV_IN_LARGE_GROUP,
    /** Not related to Constellation. */
    CONV_IN_NOISE,
    /** Not related to Constellation. */
    CROS_MUTE,
    /** Not related to Constellation. */
    CROS_OMNI,
    /** Not related to Constellation. */
    CROS_BF,
    /** Not related to Constellation. */
    CROS_BIN_BF,
    /** Not related to Constellation. */
    NOISE_NO_SPEECH,
    /** Used when headset has its off ear detected. Not related to Constellation. */
    OFF_EAR,
    /** Associated for example with Android stream with a single active hearing device. */
    PHONE_HFP_MONAURAL,
    /** Preset identifying parameter set for speech streaming in a general sense. */
    SPEECH_MEDIA_STREAM,
    /** Preset identifying parameter set for music streaming in a general sense. */
    MUSIC_MEDIA_STREAM,
    /** Preset identifying parameter set for mediasense streaming in a general sense. */
    MEDIA_SENSE_OS,
    /** Preset identifying parameter set for speech mediasense streaming. */
    SPEECH_IN_MEDIA_SENSE_OS,
    /** Preset identifying parameter set for music mediasense streaming. */
    MUSIC_IN_MEDIA_SENSE_OS,
    /** Associated with Android stream with two active hearing devices. */
    PHONE_HFP_BINAURAL,
    /** Internal balance program for Trend WS. */
    ROGER_DM,
    /** Internal balance program for Albatross. */
    PHONE_T_COIL_MIC_AMBIENT_BALANCE,
    /** Internal balance program for Albatross. */
    PUBLIC_BUILDINGS_T_COIL_MIC_AMBIENT_BALANCE,
    /**
     * This is the last constant, with no trailing comma. Add a comma here before appending another
     * one.
     */
    AIR_STREAM_MIC

}
