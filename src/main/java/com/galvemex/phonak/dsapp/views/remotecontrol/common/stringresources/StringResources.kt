/*
 * Maps remote-control model values to string resource ids for display, with one when expression
 * per type. A when used as an expression must cover every case, so adding an entry to any of these
 * types fails the build until it gets a mapping here. The program and sound type maps return 0 for
 * values that have no name. Callers must test for 0 before resolving, because getString throws
 * Resources.NotFoundException for id 0. The forms on PresetName.Fitted and PresetName.Factory only
 * forward their type to an overload in this file.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.common.stringresources

import androidx.annotation.StringRes
import com.galvemex.phonak.dsapp.R
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.ProgramType
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FactoryPresetType
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.SoundType
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerLicenseStatus
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetName
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.RogerLicenseType

/**
 * The string resource naming each model value; 0 where a value has no name.
 */

@StringRes
fun getStringRes(value: ProgramType): Int = when (value) {
    // UNDEFINED yields 0, as NO_PROGRAM does below; every other program type has a string of its
    // own.
    ProgramType.UNDEFINED -> 0
    ProgramType.AUTO -> R.string.rc_program_auto
    ProgramType.MUTE -> R.string.rc_program_mute
    ProgramType.SPEECH_IN_QUIET -> R.string.rc_program_speech_in_quiet
    ProgramType.SPEECH_TV_ICOM_FM_MIC -> R.string.rc_program_speech_tv_icom_fm_mic
    ProgramType.SPEECH_TV_ICOM_MIC -> R.string.rc_program_speech_tv_icom_mic
    ProgramType.SPEECH_IN_NOISE -> R.string.rc_program_speech_in_noise
    ProgramType.SPEECH_IN_VERY_LOUD_NOISE -> R.string.rc_program_speech_in_very_loud_noise
    ProgramType.MUSIC -> R.string.rc_program_music
    ProgramType.MUSIC_ICOM_MIC -> R.string.rc_program_music_icom_mic
    ProgramType.MUSIC_FM_MIC -> R.string.rc_program_music_fm_mic
    ProgramType.PHONE -> R.string.rc_program_phone
    ProgramType.PHONE_TCOIL_MIC -> R.string.rc_program_phone_tcoil_mic
    ProgramType.PHONE_CLICK_N_TALK_MIC -> R.string.rc_program_phone_click_n_talk_mic
    ProgramType.SCHOOL_FM_MIC -> R.string.rc_program_school_fm_mic
    ProgramType.CALM_SITUATION_FM -> R.string.rc_program_calm_situation_fm
    ProgramType.PHONE_FM_MIC -> R.string.rc_program_phone_fm_mic
    ProgramType.TV_FM_MIC -> R.string.rc_program_tv_fm_mic
    ProgramType.COMFORT_IN_NOISE -> R.string.rc_program_comfort_in_noise
    ProgramType.MANUAL_DIRECTION -> R.string.rc_program_manual_direction
    ProgramType.REVERBERANT_ROOM_QUIET -> R.string.rc_program_reverberant_room_quiet
    ProgramType.CUSTOM -> R.string.rc_program_custom
    ProgramType.TV_TCOIL_MIC -> R.string.rc_program_tv_tcoil_mic
    ProgramType.PUBLIC_BUILDINGS_TCOIL_MIC -> R.string.rc_program_public_buildings_tcoil_mic
    ProgramType.MEASUREMENT -> R.string.rc_program_measurement
    // The second of the two program types that yield 0.
    ProgramType.NO_PROGRAM -> 0
    ProgramType.COMFORT_IN_VERY_LOUD_NOISE -> R.string.rc_program_comfort_in_very_loud_noise
    ProgramType.PHONE_ICOM -> R.string.rc_program_phone_icom
    ProgramType.AUTO_STEREO_ZOOM -> R.string.rc_program_auto_stereo_zoom
    ProgramType.BINAURAL_WIND_NOISE_CANCELLER -> R.string.rc_program_binaural_wind_noise_canceller
    ProgramType.SCENARIO_TEST -> R.string.rc_program_scenario_test
    ProgramType.SPEECH_IN_NOISE_WITH_OMNI_NOISE_FLOOR -> R.string.rc_program_speech_in_noise_with_omni_noise_floor
    // MUTE_PROGRAM has its own string, separate from the one for MUTE.
    ProgramType.MUTE_PROGRAM -> R.string.rc_program_mute_program
    ProgramType.QUIET -> R.string.rc_program_quiet
    ProgramType.REVERBERANT_SPEECH -> R.string.rc_program_reverberant_speech
    ProgramType.IN_CAR -> R.string.rc_program_in_car
    ProgramType.CAR -> R.string.rc_program_car
    ProgramType.CONV_1_ON_1 -> R.string.rc_program_conv_1_on_1
    ProgramType.CONV_IN_SMALL_GROUP -> R.string.rc_program_conv_in_small_group
    ProgramType.CONV_IN_LARGE_GROUP -> R.string.rc_program_conv_in_large_group
    ProgramType.CONV_IN_NOISE -> R.string.rc_program_conv_in_noise
    ProgramType.CROS_MUTE -> R.string.rc_program_cros_mute
    ProgramType.CROS_OMNI -> R.string.rc_program_cros_omni
    ProgramType.CROS_BF -> R.string.rc_program_cros_bf
    ProgramType.CROS_BIN_BF -> R.string.rc_program_cros_bin_bf
    ProgramType.NOISE_NO_SPEECH -> R.string.rc_program_noise_no_speech
    ProgramType.OFF_EAR -> R.string.rc_program_off_ear
    ProgramType.PHONE_HFP_MONAURAL -> R.string.rc_program_phone_hfp_monaural
    ProgramType.SPEECH_MEDIA_STREAM -> R.string.rc_program_speech_media_stream
    ProgramType.MUSIC_MEDIA_STREAM -> R.string.rc_program_music_media_stream
    ProgramType.MEDIA_SENSE_OS -> R.string.rc_program_media_sense_os
    ProgramType.SPEECH_IN_MEDIA_SENSE_OS -> R.string.rc_program_speech_in_media_sense_os
    ProgramType.MUSIC_IN_MEDIA_SENSE_OS -> R.string.rc_program_music_in_media_sense_os
    ProgramType.PHONE_HFP_BINAURAL -> R.string.rc_program_phone_hfp_binaural
    ProgramType.ROGER_DM -> R.string.rc_program_roger_dm
    ProgramType.PHONE_TCOIL_MIC_AMBIENT_BALANCE -> R.string.rc_program_phone_tcoil_mic_ambient_balance
    ProgramType.PUBLIC_BUILDINGS_TCOIL_MIC_AMBIENT_BALANCE -> R.string.rc_program_public_buildings_tcoil_mic_ambient_balance
    ProgramType.AIR_STREAM_MIC -> R.string.rc_program_air_stream_mic
}

/**
 * Kotlin picks the overload from the static type of type; that overload's result, including 0, is
 * returned unchanged.
 */
@StringRes
fun PresetName.Fitted.getStringRes(): Int = getStringRes(type)

/**
 * No case here returns 0: each of the three factory preset types has a string.
 */
@StringRes
fun getStringRes(value: FactoryPresetType): Int = when (value) {
    FactoryPresetType.RESTAURANT -> R.string.rc_factorypreset_restaurant
    FactoryPresetType.MUSIC -> R.string.rc_factorypreset_music
    FactoryPresetType.TV -> R.string.rc_factorypreset_tv
}

/**
 * Forwards type in the same way as the fitted form above, so the result depends only on the
 * overload chosen.
 */
@StringRes
fun PresetName.Factory.getStringRes(): Int = getStringRes(type)

@StringRes
fun getStringRes(value: SoundType): Int = when (value) {
    // Undefined is the only sound type without a name and yields 0.
    SoundType.Undefined -> 0
    SoundType.Measure -> R.string.rc_soundtype_measure
    SoundType.SpQuiet -> R.string.rc_soundtype_sp_quiet
    SoundType.SpQuietRev -> R.string.rc_soundtype_sp_quiet_rev
    SoundType.SpNoise -> R.string.rc_soundtype_sp_noise
    SoundType.Noise -> R.string.rc_soundtype_noise
    SoundType.Music -> R.string.rc_soundtype_music
    SoundType.Phone -> R.string.rc_soundtype_phone
    SoundType.Quiet -> R.string.rc_soundtype_quiet
    SoundType.InCar -> R.string.rc_soundtype_in_car
    SoundType.SpSmGrp -> R.string.rc_soundtype_sp_sm_grp
    SoundType.SpLrgGrp -> R.string.rc_soundtype_sp_lrg_grp
    SoundType.CrosMute -> R.string.rc_soundtype_cros_mute
    SoundType.CrosOmni -> R.string.rc_soundtype_cros_omni
    SoundType.CrosBf -> R.string.rc_soundtype_cros_bf
    SoundType.CrosBinBf -> R.string.rc_soundtype_cros_bin_bf
}

/**
 * Each of the five license statuses maps to its own string; none yields 0.
 */
@StringRes
fun RogerLicenseStatus.getStringRes(): Int = when (this) {
    RogerLicenseStatus.NotInstalled -> R.string.rc_rogerlicensestatus_not_installed
    RogerLicenseStatus.Installed -> R.string.rc_rogerlicensestatus_installed
    RogerLicenseStatus.Locked -> R.string.rc_rogerlicensestatus_locked
    RogerLicenseStatus.Booked -> R.string.rc_rogerlicensestatus_booked
    RogerLicenseStatus.Pending -> R.string.rc_rogerlicensestatus_pending
}

/**
 * Takes the dto RogerLicenseType, not a model type; both of its entries map to strings.
 */
@StringRes
fun RogerLicenseType.getStringRes(): Int = when (this) {
    RogerLicenseType.ROGER_ADULT_03 -> R.string.rc_rogerlicensetype_roger_adult_03
    RogerLicenseType.ROGER_SCHOOL_02 -> R.string.rc_rogerlicensetype_roger_school_02
}

