/*
 * Maps preset kit model objects to app enums and to display text. Preset subtypes become
 * PresetType values. Preset names, Roger license statuses and license types are resolved to
 * strings through getStringRes and the Context's resources, and fitted names are checked for a
 * mapped resource first.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.common

import android.content.Context
import android.util.Log

import com.galvemex.phonak.dsapp.views.remotecontrol.common.stringresources.getStringRes
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.PresetType
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.RogerLicenseType
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.CustomPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FactoryPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FittedPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetName
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerLicenseStatus

/**
 * An unrecognised Preset subclass throws instead of falling back to a default type.
 */
fun Preset.toPresetType() =
  when (this) {
    is FittedPreset -> PresetType.FITTED
    is FactoryPreset -> PresetType.FACTORY
    is CustomPreset -> PresetType.CUSTOM
    else -> throw RuntimeException("Unknown preset type")
  }

/**
 * Fitted and factory names give null when context is null, while custom names return their stored
 * name even without a context.
 */
fun PresetName.description(context: Context?): String? {
  return when (this) {
    is PresetName.Fitted ->
      (this.getStringRes()
          .takeIf { it != 0 } // a string resource of 0 means that no resource is mapped
          ?: throw RuntimeException("This preset is not supported! (see log for details)")
              .also {
                Log.e("PresetName", "No string resource exists for: \n$this")
              })
        .let {
          // The missing-resource check has already run, so an unmapped fitted name throws even
          // when context is null.
          if (context == null) return null
          // For example, instance number 2 appends " 2" to the resolved text, and a null number
          // appends nothing.
          context.resources.getString(it) + (streamingSourceInstanceNr?.let { " $it" } ?: "")
        }
    is PresetName.Factory -> context?.resources?.getString(this.getStringRes())
    is PresetName.Custom -> this.name // the name should be a fixed string which is not translated for custom presets
  }
}

fun RogerLicenseStatus.description(context: Context) =
    context.resources.getString(getStringRes())

fun RogerLicenseType.description(context: Context) =
    context.resources.getString(getStringRes())
