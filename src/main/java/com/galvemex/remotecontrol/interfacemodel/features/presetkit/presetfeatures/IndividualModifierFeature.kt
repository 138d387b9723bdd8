/*
 * Narrows ModifierFeature's level to SideRelated.Individual; doWithNotificationsDelayed passes its
 * block a view of this feature whose property type is Unit.
 */
package com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures

import com.galvemex.remotecontrol.interfacemodel.common.SideRelated

/**
 * A modifier with a level per side.
 */
interface IndividualModifierFeature<out V, P> : ModifierFeature<V, P> {
    override val level: SideRelated.Individual<out V?>

    fun doWithNotificationsDelayed(block: (modifierFeature: IndividualModifierFeature<out V, Unit>) -> Unit)
}
