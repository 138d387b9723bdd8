package com.galvemex.remotecontrol.interfacemodel.features.presetkit

import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.AutomatFeature

/**
 * A preset the hearing care professional fitted; the automatic one tells its current sound type.
 */
interface FittedPreset : Preset {
    val automat: AutomatFeature?
}
