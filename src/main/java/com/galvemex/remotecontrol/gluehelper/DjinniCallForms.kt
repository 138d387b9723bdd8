/*
 * Each function only reads the deglued or glued property of its receiver or argument and returns
 * it, adding no logic of its own.
 */
package com.galvemex.remotecontrol.gluehelper

import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierTemplateIdentifier
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState

/*
 * Function forms of the translations in DjinniDeglueing.kt and DjinniGlueing.kt, as their callers
 * write them.
 */

fun com.galvemex.remotecontrol.AdjustmentStoppedReason.getDeglued() = deglued

fun com.galvemex.remotecontrol.LogData.getDeglued() = deglued

fun com.galvemex.remotecontrol.MessageSeverity.getDeglued() = deglued

fun com.galvemex.remotecontrol.RogerLicenseCategory.getDeglued() = deglued

fun com.galvemex.remotecontrol.RogerLicenseStatus.getDeglued() = deglued

fun com.galvemex.remotecontrol.FactoryPresetType.getDeglued() = deglued

fun com.galvemex.remotecontrol.StreamingSourceType.getDeglued() = deglued

fun com.galvemex.remotecontrol.FamilyInfo.getDeglued() = deglued

fun com.galvemex.remotecontrol.PrivateLabel.getDeglued() = deglued

fun com.galvemex.remotecontrol.ProgramType.getDeglued() = deglued

/**
 * Unlike the others, this takes the SoundType as an argument instead of extending it, so callers
 * write getDeglued(type).
 */
fun getDeglued(soundType: com.galvemex.remotecontrol.SoundType) = soundType.deglued

/**
 * The two glued forms are internal, so only code in the same module can call them, while the
 * deglued forms stay public.
 */
internal fun AdjustmentState.getGlued() = glued

internal fun getGlued(id: ModifierTemplateIdentifier) = id.glued
