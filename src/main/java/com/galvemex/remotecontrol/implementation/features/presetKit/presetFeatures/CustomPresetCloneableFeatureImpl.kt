/*
 * Passes cloning and custom-preset editing calls straight to a PresetKitService, tagging clones
 * with the id of the associated preset. It keeps no state beyond the service reference and that
 * id. copy builds a new instance holding the same service reference and id.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures

import com.galvemex.remotecontrol.PresetKitService
import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent
import com.galvemex.remotecontrol.interfacemodel.features.common.Copyable
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.CustomPresetCloneableFeature

class CustomPresetCloneableFeatureImpl(private var presetKitService: PresetKitService,
									   private var idOfAssociatedPreset: Int)
			: CustomPresetCloneableFeature, Copyable<CustomPresetCloneableFeatureImpl> {

	override var propertyChanged: OneTimeEvent<Unit>? = null // never assigned, always null
		private set

	override fun cloneAsCustomPreset(name: String) {
		// Passes the stored preset id, the given name and true to the service, and this method
		// returns nothing from that call.
		presetKitService.addCustomPresetBasedOnActivePresetAsync(idOfAssociatedPreset, name, true)
	}

	override fun enterCustomPresetChange() {
		presetKitService.enterCustomPresetChange()
	}

	override fun cancelCustomPresetChange() {
		presetKitService.cancelCustomPresetChange()
	}

	/**
	 * The copy shares the service object with the original, so both forward to the same service.
	 */
	override fun copy(): CustomPresetCloneableFeatureImpl {
		return CustomPresetCloneableFeatureImpl(presetKitService, idOfAssociatedPreset)
	}

}
