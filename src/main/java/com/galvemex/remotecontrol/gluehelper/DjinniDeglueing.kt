/*
 * Converts enum and log values from the com.galvemex.remotecontrol source types into the matching
 * types of the interfacemodel and requiredinterface packages, one read-only extension property
 * named deglued per source type. Each property is a stateless getter that builds its result anew
 * on every read, so nothing is cached or shared between calls. Most of them are exhaustive when
 * expressions with no else branch, so adding a constant to a source enum stops compilation until a
 * branch is written for it. Source types are always written with their full package path, because
 * several target types imported here have the same simple names.
 */
package com.galvemex.remotecontrol.gluehelper

import com.galvemex.remotecontrol.PrivateLabel
import com.galvemex.remotecontrol.interfacemodel.common.RemoteControlErrorCode
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FactoryPresetType
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.HiFamily
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.HiPrivateLabel
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.ProgramType
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.StreamingSourceType
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.SoundType
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerLicenseCategory
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerLicenseStatus
import com.galvemex.remotecontrol.requiredinterface.LogData
import com.galvemex.remotecontrol.requiredinterface.MessageSeverity

/**
 * Maps each reason an adjustment stopped to an AdjustmentState whose name begins with STOPPED, one
 * branch per source constant. The source type is fully qualified because AdjustmentState comes
 * from a different package and the property result must be the interface model type.
 */
val com.galvemex.remotecontrol.AdjustmentStoppedReason.deglued: AdjustmentState
    get() = when (this) {
        com.galvemex.remotecontrol.AdjustmentStoppedReason.USER_REQUEST_SUCCESS -> AdjustmentState.STOPPED_USER_REQUEST_SUCCESS
        com.galvemex.remotecontrol.AdjustmentStoppedReason.USER_REQUEST -> AdjustmentState.STOPPED_USER_REQUEST
        com.galvemex.remotecontrol.AdjustmentStoppedReason.ACTIVE_PRESET_CHANGE -> AdjustmentState.STOPPED_ACTIVE_PRESET_CHANGED
        // The target name adds ACTIVE_PRESET, so VC_VOLUME_CHANGE becomes
        // STOPPED_ACTIVE_PRESET_VOLUME_CHANGED; the names on the two sides do not line up word for
        // word.
        com.galvemex.remotecontrol.AdjustmentStoppedReason.VC_VOLUME_CHANGE -> AdjustmentState.STOPPED_ACTIVE_PRESET_VOLUME_CHANGED
        com.galvemex.remotecontrol.AdjustmentStoppedReason.CONNECTION_FAILURE -> AdjustmentState.STOPPED_CONNECTION_FAILURE
        // FAILURE in the source becomes FAULT in the target here, while CONNECTION_FAILURE on the
        // line above keeps the word FAILURE.
        com.galvemex.remotecontrol.AdjustmentStoppedReason.GENERIC_FAILURE -> AdjustmentState.STOPPED_GENERIC_FAULT
        com.galvemex.remotecontrol.AdjustmentStoppedReason.UNDEFINED -> AdjustmentState.STOPPED_UNDEFINED
    }

/**
 * Rebuilds a source log entry as the requiredinterface LogData imported above, copying only key
 * and value. Both classes are called LogData, so the receiver must stay fully qualified or the
 * compiler would resolve it to the imported type.
 */
val com.galvemex.remotecontrol.LogData.deglued: LogData
    get() {
        // Key and value are read into locals first and then passed on unchanged, with no null
        // check or conversion.
        val key = this.key
        val value = this.value
        // Arguments are passed by position, so the target constructor must take key first and
        // value second; swapping its parameters would silently swap the fields.
        return LogData(key, value)
    }

/**
 * Maps the five source severities to the requiredinterface MessageSeverity of the same name. As
 * with LogData, the simple names clash, so only the fully qualified receiver refers to the source
 * enum.
 */
val com.galvemex.remotecontrol.MessageSeverity.deglued: MessageSeverity
    get() = when (this) {
        com.galvemex.remotecontrol.MessageSeverity.VERBOSE -> MessageSeverity.VERBOSE
        com.galvemex.remotecontrol.MessageSeverity.DEBUG -> MessageSeverity.DEBUG
        com.galvemex.remotecontrol.MessageSeverity.INFO -> MessageSeverity.INFO
        com.galvemex.remotecontrol.MessageSeverity.WARNING -> MessageSeverity.WARNING
        com.galvemex.remotecontrol.MessageSeverity.ERROR -> MessageSeverity.ERROR
    }

/**
 * Maps each source error code to the interfacemodel.common RemoteControlErrorCode. Most branches
 * keep the constant name, so for example BATTERY_LOW stays BATTERY_LOW, and the exhaustive when
 * makes a new source error code a compile error until it is mapped here.
 */
val com.galvemex.remotecontrol.RemoteControlErrorCode.deglued: RemoteControlErrorCode
    get() = when (this) {
        com.galvemex.remotecontrol.RemoteControlErrorCode.BATTERY_LOW -> RemoteControlErrorCode.BATTERY_LOW
        com.galvemex.remotecontrol.RemoteControlErrorCode.HEARING_DEVICE_ACCESS_FAILED -> RemoteControlErrorCode.HEARING_DEVICE_ACCESS_FAILED
        com.galvemex.remotecontrol.RemoteControlErrorCode.HEARING_DEVICE_ACCESS_FAILED_NOT_READY -> RemoteControlErrorCode.HEARING_DEVICE_ACCESS_FAILED_NOT_READY
        com.galvemex.remotecontrol.RemoteControlErrorCode.HEARING_DEVICE_ACCESS_FAILED_NOT_CONNECTED -> RemoteControlErrorCode.HEARING_DEVICE_ACCESS_FAILED_NOT_CONNECTED
        com.galvemex.remotecontrol.RemoteControlErrorCode.HEARING_DEVICE_NOT_SUPPORTED -> RemoteControlErrorCode.HEARING_DEVICE_NOT_SUPPORTED
        com.galvemex.remotecontrol.RemoteControlErrorCode.INCOMPATIBLE_HEARING_DEVICES -> RemoteControlErrorCode.INCOMPATIBLE_HEARING_DEVICES
        com.galvemex.remotecontrol.RemoteControlErrorCode.INTERNAL_ERROR -> RemoteControlErrorCode.INTERNAL_ERROR
        com.galvemex.remotecontrol.RemoteControlErrorCode.UNKNOWN_FITTING_STATE_NO_INTERNET_CONNECTION -> RemoteControlErrorCode.UNKNOWN_FITTING_STATE_NO_INTERNET_CONNECTION
        com.galvemex.remotecontrol.RemoteControlErrorCode.UNKNOWN_FITTING_STATE_REQUEST_TIMEOUT -> RemoteControlErrorCode.UNKNOWN_FITTING_STATE_REQUEST_TIMEOUT
        com.galvemex.remotecontrol.RemoteControlErrorCode.UNKNOWN_FITTING_STATE_SERVICE_UNAVAILABLE -> RemoteControlErrorCode.UNKNOWN_FITTING_STATE_SERVICE_UNAVAILABLE
        com.galvemex.remotecontrol.RemoteControlErrorCode.UNKNOWN_FITTING_STATE_UNSPECIFIED_ERROR -> RemoteControlErrorCode.UNKNOWN_FITTING_STATE_UNSPECIFIED_ERROR
        com.galvemex.remotecontrol.RemoteControlErrorCode.FITTING_STATE_INTERPRETATION_FAILED -> RemoteControlErrorCode.FITTING_STATE_INTERPRETATION_FAILED
        // The target constant name is not spelled exactly like the source name, so a text search
        // for one spelling will not find the other; rename both sides together if either changes.
        com.galvemex.remotecontrol.RemoteControlErrorCode.WRONG_PERSISTENT_ACCESS_ID_ASSUMPTION -> RemoteControlErrorCode.WRONG_PERSISTENT_ACCES_ID_ASSUMPTION
        com.galvemex.remotecontrol.RemoteControlErrorCode.WRONG_PERSISTENT_AND_VOLATILE_ACCESS_ID_ASSUMPTION -> RemoteControlErrorCode.WRONG_PERSISTENT_AND_VOLATILE_ACCESS_ID_ASSUMPTION
        com.galvemex.remotecontrol.RemoteControlErrorCode.WRONG_VOLATILE_ACCESS_ID_ASSUMPTION -> RemoteControlErrorCode.WRONG_VOLATILE_ACCESS_ID_ASSUMPTION
        com.galvemex.remotecontrol.RemoteControlErrorCode.UNEXPECTED_ACTIVE_PRESET -> RemoteControlErrorCode.UNEXPECTED_ACTIVE_PRESET
    }

/**
 * Converts upper-case source sound types into the camel-case constants of SoundType, for example
 * SPQUIETREV becomes SpQuietRev and INCAR becomes InCar. Word breaks in the target are not present
 * in the source, so each branch has to be written by hand.
 */
val com.galvemex.remotecontrol.SoundType.deglued: SoundType
    get() = when (this) {
        // UNDEFINED has its own branch mapping to Undefined; there is no fallback for values that
        // fail to match.
        com.galvemex.remotecontrol.SoundType.UNDEFINED -> SoundType.Undefined
        com.galvemex.remotecontrol.SoundType.MEASURE -> SoundType.Measure
        com.galvemex.remotecontrol.SoundType.SPQUIET -> SoundType.SpQuiet
        com.galvemex.remotecontrol.SoundType.SPQUIETREV -> SoundType.SpQuietRev
        com.galvemex.remotecontrol.SoundType.SPNOISE -> SoundType.SpNoise
        com.galvemex.remotecontrol.SoundType.NOISE -> SoundType.Noise
        com.galvemex.remotecontrol.SoundType.MUSIC -> SoundType.Music
        com.galvemex.remotecontrol.SoundType.PHONE -> SoundType.Phone
        com.galvemex.remotecontrol.SoundType.QUIET -> SoundType.Quiet
        com.galvemex.remotecontrol.SoundType.INCAR -> SoundType.InCar
        com.galvemex.remotecontrol.SoundType.SPSMGRP -> SoundType.SpSmGrp
        com.galvemex.remotecontrol.SoundType.SPLRGGRP -> SoundType.SpLrgGrp
        com.galvemex.remotecontrol.SoundType.CROSMUTE -> SoundType.CrosMute
        com.galvemex.remotecontrol.SoundType.CROSOMNI -> SoundType.CrosOmni
        com.galvemex.remotecontrol.SoundType.CROSBF -> SoundType.CrosBf
        com.galvemex.remotecontrol.SoundType.CROSBINBF -> SoundType.CrosBinBf
    }

/**
 * Drops the numeric suffix when converting the license category, so SCHOOL_02 becomes School and
 * ADULT_03 becomes Adult. StreamingSourceType below keeps the same suffixes, so the two mappings
 * follow different naming rules.
 */
val com.galvemex.remotecontrol.RogerLicenseCategory.deglued: RogerLicenseCategory
    get() = when (this) {
        com.galvemex.remotecontrol.RogerLicenseCategory.SCHOOL_02 -> RogerLicenseCategory.School
        com.galvemex.remotecontrol.RogerLicenseCategory.ADULT_03 -> RogerLicenseCategory.Adult
    }

/**
 * Maps each of the four license states to the camel-case constant of the same meaning, for example
 * NOT_INSTALLED becomes NotInstalled.
 */
val com.galvemex.remotecontrol.RogerLicenseStatus.deglued: RogerLicenseStatus
    get() = when (this) {
        com.galvemex.remotecontrol.RogerLicenseStatus.NOT_INSTALLED -> RogerLicenseStatus.NotInstalled
        com.galvemex.remotecontrol.RogerLicenseStatus.INSTALLED -> RogerLicenseStatus.Installed
        com.galvemex.remotecontrol.RogerLicenseStatus.LOCKED -> RogerLicenseStatus.Locked
        com.galvemex.remotecontrol.RogerLicenseStatus.BOOKED -> RogerLicenseStatus.Booked
    }

/**
 * Maps the three factory preset kinds one to one with identical names; this target type is
 * imported from the presetkit package, not from the source package.
 */
val com.galvemex.remotecontrol.FactoryPresetType.deglued: FactoryPresetType
    get() = when (this) {
        com.galvemex.remotecontrol.FactoryPresetType.RESTAURANT -> FactoryPresetType.RESTAURANT
        com.galvemex.remotecontrol.FactoryPresetType.MUSIC -> FactoryPresetType.MUSIC
        com.galvemex.remotecontrol.FactoryPresetType.TV -> FactoryPresetType.TV
    }

/**
 * Maps each streaming source to the presetkit StreamingSourceType. Names match except where the
 * target splits digits off with underscores.
 */
val com.galvemex.remotecontrol.StreamingSourceType.deglued: StreamingSourceType
    get() = when (this) {
        com.galvemex.remotecontrol.StreamingSourceType.TV_CONNECTOR -> StreamingSourceType.TV_CONNECTOR
        // A2DP has no underscores in the source but becomes A_2_DP in the target, so the two names
        // cannot be derived from each other by simple string matching.
        com.galvemex.remotecontrol.StreamingSourceType.A2DP -> StreamingSourceType.A_2_DP
        com.galvemex.remotecontrol.StreamingSourceType.MEDIA_STREAMER -> StreamingSourceType.MEDIA_STREAMER
        // Unlike RogerLicenseCategory.deglued, these constants keep their numeric suffix, so
        // ROGER_ADULT_03 stays ROGER_ADULT_03.
        com.galvemex.remotecontrol.StreamingSourceType.ROGER_ADULT_03 -> StreamingSourceType.ROGER_ADULT_03
        com.galvemex.remotecontrol.StreamingSourceType.ROGER_SCHOOL_02 -> StreamingSourceType.ROGER_SCHOOL_02
        com.galvemex.remotecontrol.StreamingSourceType.AIR_STREAM_MIC -> StreamingSourceType.AIR_STREAM_MIC
    }

/**
 * Converts FamilyInfo into HiFamily; the type names differ but almost every constant keeps its
 * name. The exception is the two source constants that end in a digit without an underscore, which
 * gain one in the target, so BRIO3 style names become BRIO_3 style names.
 */
val com.galvemex.remotecontrol.FamilyInfo.deglued: HiFamily
    get() = when (this) {
        // NONE is mapped explicitly like any other family value and is not treated as a missing or
        // null case.
        com.galvemex.remotecontrol.FamilyInfo.NONE -> HiFamily.NONE
        com.galvemex.remotecontrol.FamilyInfo.RIO_RIC -> HiFamily.RIO_RIC
        com.galvemex.remotecontrol.FamilyInfo.DOVER_RIC -> HiFamily.DOVER_RIC
        com.galvemex.remotecontrol.FamilyInfo.COSTCO_BRIO3 -> HiFamily.COSTCO_BRIO_3
        com.galvemex.remotecontrol.FamilyInfo.LONDON_RIC -> HiFamily.LONDON_RIC
        com.galvemex.remotecontrol.FamilyInfo.BOSTON_BTE -> HiFamily.BOSTON_BTE
        com.galvemex.remotecontrol.FamilyInfo.ORLANDO_BTE -> HiFamily.ORLANDO_BTE
        com.galvemex.remotecontrol.FamilyInfo.LONDON_ITE -> HiFamily.LONDON_ITE
        com.galvemex.remotecontrol.FamilyInfo.COSTCO_BRIO4 -> HiFamily.COSTCO_BRIO_4
        com.galvemex.remotecontrol.FamilyInfo.MOZART_RIC -> HiFamily.MOZART_RIC
        com.galvemex.remotecontrol.FamilyInfo.MOZART_RIC_RL -> HiFamily.MOZART_RIC_RL
        com.galvemex.remotecontrol.FamilyInfo.MOZART_BTE -> HiFamily.MOZART_BTE
        com.galvemex.remotecontrol.FamilyInfo.NATHOS_NOVA -> HiFamily.NATHOS_NOVA
        com.galvemex.remotecontrol.FamilyInfo.NAIDA_LINK_M -> HiFamily.NAIDA_LINK_M
        com.galvemex.remotecontrol.FamilyInfo.SKY_LINK_M -> HiFamily.SKY_LINK_M
        com.galvemex.remotecontrol.FamilyInfo.NAIDA_CI_M -> HiFamily.NAIDA_CI_M
        com.galvemex.remotecontrol.FamilyInfo.SKY_CI_M -> HiFamily.SKY_CI_M
        com.galvemex.remotecontrol.FamilyInfo.T_MOXI_ALL_500 -> HiFamily.T_MOXI_ALL_500
        com.galvemex.remotecontrol.FamilyInfo.T_MOXI_ALL_600 -> HiFamily.T_MOXI_ALL_600
        com.galvemex.remotecontrol.FamilyInfo.T_MOXI_ALL_700 -> HiFamily.T_MOXI_ALL_700
        com.galvemex.remotecontrol.FamilyInfo.T_MOXI_ALL_800 -> HiFamily.T_MOXI_ALL_800
        com.galvemex.remotecontrol.FamilyInfo.T_MOXI_ALL_PRO -> HiFamily.T_MOXI_ALL_PRO
        com.galvemex.remotecontrol.FamilyInfo.D_MOXI_3 -> HiFamily.D_MOXI_3
        com.galvemex.remotecontrol.FamilyInfo.D_MOXI_5 -> HiFamily.D_MOXI_5
        com.galvemex.remotecontrol.FamilyInfo.D_MOXI_7 -> HiFamily.D_MOXI_7
        com.galvemex.remotecontrol.FamilyInfo.D_MOXI_9 -> HiFamily.D_MOXI_9
        com.galvemex.remotecontrol.FamilyInfo.D_STRIDE_3 -> HiFamily.D_STRIDE_3
        com.galvemex.remotecontrol.FamilyInfo.D_STRIDE_5 -> HiFamily.D_STRIDE_5
        com.galvemex.remotecontrol.FamilyInfo.D_STRIDE_7 -> HiFamily.D_STRIDE_7
        com.galvemex.remotecontrol.FamilyInfo.D_STRIDE_9 -> HiFamily.D_STRIDE_9
        com.galvemex.remotecontrol.FamilyInfo.DX_MOXI_3 -> HiFamily.DX_MOXI_3
        com.galvemex.remotecontrol.FamilyInfo.DX_MOXI_5 -> HiFamily.DX_MOXI_5
        com.galvemex.remotecontrol.FamilyInfo.DX_MOXI_7 -> HiFamily.DX_MOXI_7
        com.galvemex.remotecontrol.FamilyInfo.DX_MOXI_9 -> HiFamily.DX_MOXI_9
        com.galvemex.remotecontrol.FamilyInfo.DX_STRIDE_3 -> HiFamily.DX_STRIDE_3
        com.galvemex.remotecontrol.FamilyInfo.DX_STRIDE_5 -> HiFamily.DX_STRIDE_5
        com.galvemex.remotecontrol.FamilyInfo.DX_STRIDE_7 -> HiFamily.DX_STRIDE_7
        com.galvemex.remotecontrol.FamilyInfo.DX_STRIDE_9 -> HiFamily.DX_STRIDE_9
        com.galvemex.remotecontrol.FamilyInfo.SHIFT -> HiFamily.SHIFT
        com.galvemex.remotecontrol.FamilyInfo.DX_INSERA_3 -> HiFamily.DX_INSERA_3
        com.galvemex.remotecontrol.FamilyInfo.DX_INSERA_5 -> HiFamily.DX_INSERA_5
        com.galvemex.remotecontrol.FamilyInfo.DX_INSERA_7 -> HiFamily.DX_INSERA_7
        com.galvemex.remotecontrol.FamilyInfo.DX_INSERA_9 -> HiFamily.DX_INSERA_9
    }

/**
 * Maps PrivateLabel to HiPrivateLabel. Only the first branch uses the full path; the rest use the
 * imported PrivateLabel, which is the same com.galvemex.remotecontrol type, so both spellings
 * match the same receiver.
 */
val com.galvemex.remotecontrol.PrivateLabel.deglued: HiPrivateLabel
    get() = when (this) {
        com.galvemex.remotecontrol.PrivateLabel.NO -> HiPrivateLabel.NO
        // Constants that are not renamed keep their name on both sides, so each entry just picks
        // the HiPrivateLabel of the same name.
        PrivateLabel.NHS -> HiPrivateLabel.NHS
        PrivateLabel.LAPPERRE -> HiPrivateLabel.LAPPERRE
        PrivateLabel.SPEC_SAVER -> HiPrivateLabel.SPEC_SAVER
        PrivateLabel.UNITRON_GENERIC_PL -> HiPrivateLabel.UNITRON_GENERIC_PL
        // One of the few renamed constants: the target splits this name into two words with an
        // underscore, while the COSTCO_KIRKLAND branch further down keeps the source spelling.
        PrivateLabel.COSTCO -> HiPrivateLabel.COST_CO
        PrivateLabel.ARGOSY -> HiPrivateLabel.ARGOSY
        PrivateLabel.ISTOK -> HiPrivateLabel.ISTOK
        PrivateLabel.BALANCE -> HiPrivateLabel.BALANCE
        PrivateLabel.SELECTIC -> HiPrivateLabel.SELECTIC
        PrivateLabel.NOVA_SENSE -> HiPrivateLabel.NOVA_SENSE
        PrivateLabel.AMPLIFON -> HiPrivateLabel.AMPLIFON
        PrivateLabel.COSTCO_KIRKLAND -> HiPrivateLabel.COSTCO_KIRKLAND
        PrivateLabel.RELATE -> HiPrivateLabel.RELATE
    }

/**
 * Maps each ProgramType in the source package to the presetkit ProgramType of the same simple
 * name, so only the fully qualified path tells the receiver from the result type. Most names
 * match; renamed ones merge I_COM into ICOM, T_COIL into TCOIL, or insert underscores around
 * digits.
 */
val com.galvemex.remotecontrol.ProgramType.deglued: ProgramType
    get() = when (this) {
        com.galvemex.remotecontrol.ProgramType.UNDEFINED -> ProgramType.UNDEFINED
        com.galvemex.remotecontrol.ProgramType.AUTO -> ProgramType.AUTO
        com.galvemex.remotecontrol.ProgramType.MUTE -> ProgramType.MUTE
        com.galvemex.remotecontrol.ProgramType.SPEECH_IN_QUIET -> ProgramType.SPEECH_IN_QUIET
        // Example of the I_COM rule: SPEECH_TV_I_COM_FM_MIC becomes SPEECH_TV_ICOM_FM_MIC, with
        // every other word kept.
        com.galvemex.remotecontrol.ProgramType.SPEECH_TV_I_COM_FM_MIC -> ProgramType.SPEECH_TV_ICOM_FM_MIC
        com.galvemex.remotecontrol.ProgramType.SPEECH_TV_I_COM_MIC -> ProgramType.SPEECH_TV_ICOM_MIC
        com.galvemex.remotecontrol.ProgramType.SPEECH_IN_NOISE -> ProgramType.SPEECH_IN_NOISE
        com.galvemex.remotecontrol.ProgramType.SPEECH_IN_VERY_LOUD_NOISE -> ProgramType.SPEECH_IN_VERY_LOUD_NOISE
        com.galvemex.remotecontrol.ProgramType.MUSIC -> ProgramType.MUSIC
        com.galvemex.remotecontrol.ProgramType.MUSIC_I_COM_MIC -> ProgramType.MUSIC_ICOM_MIC
        com.galvemex.remotecontrol.ProgramType.MUSIC_FM_MIC -> ProgramType.MUSIC_FM_MIC
        com.galvemex.remotecontrol.ProgramType.PHONE -> ProgramType.PHONE
        // Example of the T_COIL rule: PHONE_T_COIL_MIC becomes PHONE_TCOIL_MIC; the same merge is
        // applied to every source constant containing T_COIL.
        com.galvemex.remotecontrol.ProgramType.PHONE_T_COIL_MIC -> ProgramType.PHONE_TCOIL_MIC
        com.galvemex.remotecontrol.ProgramType.PHONE_CLICK_N_TALK_MIC -> ProgramType.PHONE_CLICK_N_TALK_MIC
        com.galvemex.remotecontrol.ProgramType.SCHOOL_FM_MIC -> ProgramType.SCHOOL_FM_MIC
        com.galvemex.remotecontrol.ProgramType.CALM_SITUATION_FM -> ProgramType.CALM_SITUATION_FM
        com.galvemex.remotecontrol.ProgramType.PHONE_FM_MIC -> ProgramType.PHONE_FM_MIC
        com.galvemex.remotecontrol.ProgramType.TV_FM_MIC -> ProgramType.TV_FM_MIC
        com.galvemex.remotecontrol.ProgramType.COMFORT_IN_NOISE -> ProgramType.COMFORT_IN_NOISE
        com.galvemex.remotecontrol.ProgramType.MANUAL_DIRECTION -> ProgramType.MANUAL_DIRECTION
        com.galvemex.remotecontrol.ProgramType.REVERBERANT_ROOM_QUIET -> ProgramType.REVERBERANT_ROOM_QUIET
        com.galvemex.remotecontrol.ProgramType.CUSTOM -> ProgramType.CUSTOM
        com.galvemex.remotecontrol.ProgramType.TV_T_COIL_MIC -> ProgramType.TV_TCOIL_MIC
        com.galvemex.remotecontrol.ProgramType.PUBLIC_BUILDINGS_T_COIL_MIC -> ProgramType.PUBLIC_BUILDINGS_TCOIL_MIC
        com.galvemex.remotecontrol.ProgramType.MEASUREMENT -> ProgramType.MEASUREMENT
        // NO_PROGRAM and UNDEFINED are mapped to their own separate target constants and are not
        // merged into one.
        com.galvemex.remotecontrol.ProgramType.NO_PROGRAM -> ProgramType.NO_PROGRAM
        com.galvemex.remotecontrol.ProgramType.COMFORT_IN_VERY_LOUD_NOISE -> ProgramType.COMFORT_IN_VERY_LOUD_NOISE
        com.galvemex.remotecontrol.ProgramType.PHONE_I_COM -> ProgramType.PHONE_ICOM
        com.galvemex.remotecontrol.ProgramType.AUTO_STEREO_ZOOM -> ProgramType.AUTO_STEREO_ZOOM
        com.galvemex.remotecontrol.ProgramType.BINAURAL_WIND_NOISE_CANCELLER -> ProgramType.BINAURAL_WIND_NOISE_CANCELLER
        com.galvemex.remotecontrol.ProgramType.SCENARIO_TEST -> ProgramType.SCENARIO_TEST
        com.galvemex.remotecontrol.ProgramType.SPEECH_IN_NOISE_WITH_OMNI_NOISE_FLOOR -> ProgramType.SPEECH_IN_NOISE_WITH_OMNI_NOISE_FLOOR
        // MUTE and MUTE_PROGRAM are separate source constants and stay separate targets, so the
        // mapping keeps every distinction the source makes.
        com.galvemex.remotecontrol.ProgramType.MUTE_PROGRAM -> ProgramType.MUTE_PROGRAM
        com.galvemex.remotecontrol.ProgramType.QUIET -> ProgramType.QUIET
        com.galvemex.remotecontrol.ProgramType.REVERBERANT_SPEECH -> ProgramType.REVERBERANT_SPEECH
        com.galvemex.remotecontrol.ProgramType.IN_CAR -> ProgramType.IN_CAR
        com.galvemex.remotecontrol.ProgramType.CAR -> ProgramType.CAR
        // CONV1ON1 has no underscores in the source but becomes CONV_1_ON_1, the only conversation
        // constant whose name is rebuilt this way.
        com.galvemex.remotecontrol.ProgramType.CONV1ON1 -> ProgramType.CONV_1_ON_1
        com.galvemex.remotecontrol.ProgramType.CONV_IN_SMALL_GROUP -> ProgramType.CONV_IN_SMALL_GROUP
        com.galvemex.remotecontrol.ProgramType.CONV_IN_LARGE_GROUP -> ProgramType.CONV_IN_LARGE_GROUP
        com.galvemex.remotecontrol.ProgramType.CONV_IN_NOISE -> ProgramType.CONV_IN_NOISE
        com.galvemex.remotecontrol.ProgramType.CROS_MUTE -> ProgramType.CROS_MUTE
        com.galvemex.remotecontrol.ProgramType.CROS_OMNI -> ProgramType.CROS_OMNI
        com.galvemex.remotecontrol.ProgramType.CROS_BF -> ProgramType.CROS_BF
        com.galvemex.remotecontrol.ProgramType.CROS_BIN_BF -> ProgramType.CROS_BIN_BF
        com.galvemex.remotecontrol.ProgramType.NOISE_NO_SPEECH -> ProgramType.NOISE_NO_SPEECH
        com.galvemex.remotecontrol.ProgramType.OFF_EAR -> ProgramType.OFF_EAR
        com.galvemex.remotecontrol.ProgramType.PHONE_HFP_MONAURAL -> ProgramType.PHONE_HFP_MONAURAL
        com.galvemex.remotecontrol.ProgramType.SPEECH_MEDIA_STREAM -> ProgramType.SPEECH_MEDIA_STREAM
        com.galvemex.remotecontrol.ProgramType.MUSIC_MEDIA_STREAM -> ProgramType.MUSIC_MEDIA_STREAM
        com.galvemex.remotecontrol.ProgramType.MEDIA_SENSE_OS -> ProgramType.MEDIA_SENSE_OS
        com.galvemex.remotecontrol.ProgramType.SPEECH_IN_MEDIA_SENSE_OS -> ProgramType.SPEECH_IN_MEDIA_SENSE_OS
        com.galvemex.remotecontrol.ProgramType.MUSIC_IN_MEDIA_SENSE_OS -> ProgramType.MUSIC_IN_MEDIA_SENSE_OS
        com.galvemex.remotecontrol.ProgramType.PHONE_HFP_BINAURAL -> ProgramType.PHONE_HFP_BINAURAL
        com.galvemex.remotecontrol.ProgramType.ROGER_DM -> ProgramType.ROGER_DM
        // Both rename rules can apply to one constant: T_COIL merges to TCOIL while the
        // AMBIENT_BALANCE suffix is kept, giving PHONE_TCOIL_MIC_AMBIENT_BALANCE.
        com.galvemex.remotecontrol.ProgramType.PHONE_T_COIL_MIC_AMBIENT_BALANCE -> ProgramType.PHONE_TCOIL_MIC_AMBIENT_BALANCE
        com.galvemex.remotecontrol.ProgramType.PUBLIC_BUILDINGS_T_COIL_MIC_AMBIENT_BALANCE -> ProgramType.PUBLIC_BUILDINGS_TCOIL_MIC_AMBIENT_BALANCE
        // Last branch of the exhaustive when; a ProgramType constant added to the source after
        // this one must get its own branch here or compilation fails.
        com.galvemex.remotecontrol.ProgramType.AIR_STREAM_MIC -> ProgramType.AIR_STREAM_MIC
    }
