package com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures

import com.galvemex.remotecontrol.interfacemodel.common.SideRelated

/**
 * A modifier with one level for both sides.
 */
interface CombinedModifierFeature<out V, P> : ModifierFeature<V, P> {
    override val level: SideRelated.Combined<out V?>

    fun doWithNotificationsDelayed(block: (modifierFeature: CombinedModifierFeature<out V, Unit>) -> Unit)
}
