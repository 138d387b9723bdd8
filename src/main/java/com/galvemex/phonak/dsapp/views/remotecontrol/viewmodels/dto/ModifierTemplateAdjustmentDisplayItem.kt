/*
 * Two templates, the selected segment and an optional callback that reports a new index.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

data class ModifierTemplateAdjustmentDisplayItem(
    val modifierTemplateA: ModifierTemplate,
    val modifierTemplateB: ModifierTemplate,
    val selectedSegmentIndex: Int,
    val propagateFunction: ((Int) -> Unit)?
)
