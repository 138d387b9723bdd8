/*
 * Represents a selectable modifier template by its id and symbolic name. select converts the id
 * with getGlued and asks the TuningService to select that template. Equality and hashing use only
 * name and id, not the service, so copies compare equal to their source.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures

import com.galvemex.remotecontrol.TuningService
import com.galvemex.remotecontrol.gluehelper.getGlued
import com.galvemex.remotecontrol.interfacemodel.features.common.Copyable
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplate

class ModifierTemplateImpl(private var tuningService: com.galvemex.remotecontrol.TuningService,
						   override var id: ModifierTemplateIdentifier,
						   override var symbolicName: String)
			: ModifierTemplate, Copyable<ModifierTemplateImpl> {

	override fun select() {
		// The id is converted on each call instead of being stored in converted form.
		tuningService.selectModifierTemplateAsync(getGlued(id))
	}

	override fun copy(): ModifierTemplateImpl {
		// The copy reuses the same service, id and name references.
		return ModifierTemplateImpl(tuningService,
			id, symbolicName)
	}

	override fun equals(other: Any?): Boolean {
		return other is ModifierTemplateImpl && other.symbolicName == this.symbolicName && other.id == this.id
	}

	override fun hashCode(): Int {
		// Combines symbolicName and id, the same fields equals compares.
		return 31 * symbolicName.hashCode() + id.hashCode();
	}

}
