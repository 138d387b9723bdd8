/*
 * A display name paired with the model's template, imported under an alias to avoid the name
 * clash.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplate as ModelModifierTemplate

data class ModifierTemplate(val name: String, val template: ModelModifierTemplate)
