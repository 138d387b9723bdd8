/*
 * Keeps one sound type, converted with getDeglued from the remote-control SoundType, and reports
 * changes through propertyChanged. Both update overloads and external writes pass through the
 * observable frozenSoundType setter, so a notification follows only when the converted value
 * differs from the stored one. Registering a handler on propertyChanged runs onRegisteredHandler,
 * which calls notify with an empty list.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures

import com.galvemex.remotecontrol.Preset
import com.galvemex.remotecontrol.SoundType
import com.galvemex.remotecontrol.gluehelper.getDeglued
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.common.Updatable
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.AutomatFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.SoundType as DegluedSoundType
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * The constructor argument is converted once to seed the property, and that initial value raises
 * no notification.
 */
class AutomatFeatureImpl(frozenSoundType: SoundType) : AutomatFeature, Updatable<Preset> {

	private var notifierToken: EventNotifierToken<Unit> = EventNotifierToken()
	override var propertyChanged: RecurringEvent<Unit> = RecurringEvent(notifierToken, { onRegisteredHandler() })

	private fun onRegisteredHandler()
	{
		notifierToken.notify(emptyList())
	}

	// Listeners are notified only when the value actually changes
	override var frozenSoundType: DegluedSoundType
			by object : ObservableProperty<DegluedSoundType>(getDeglued(frozenSoundType)) {
				/**
				 * Returning false vetoes the write, so an equal value leaves the stored value
				 * unchanged and afterChange does not run.
				 */
				override fun beforeChange(property: KProperty<*>, oldValue: DegluedSoundType, newValue: DegluedSoundType): Boolean {
					return oldValue != newValue
				}

				override fun afterChange(property: KProperty<*>, oldValue: DegluedSoundType, newValue: DegluedSoundType) {
					// Runs only after beforeChange allowed the write, and here notify is called
					// with no argument.
					notifierToken.notify()
				}
			}

	/**
	 * The preset's dominant sound type is unboxed and converted before assignment, so the change
	 * check compares converted values.
	 */
	override fun update(from: Preset) {
		frozenSoundType = getDeglued(from.dominantSoundType.unboxed)
	}

	/**
	 * Same path as update(Preset), for callers that already hold a SoundType.
	 */
	fun update(soundType: SoundType)
	{
		frozenSoundType = getDeglued(soundType)
	}
}
