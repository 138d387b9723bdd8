/*
 * The three kinds of program that Preset.type can hold.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

enum class PresetType { FITTED, FACTORY, CUSTOM }
