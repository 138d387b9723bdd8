/*
 * Mirrors a remote-control Level, with its range, nominal value and current value, as an
 * observable Level. Only writes to value can raise propertyChanged. range and nominalValue are
 * plain vars, so replacing them is silent. valueInSteps converts to and from value through
 * range.stepSize. equals and hashCode use the same three fields.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures

import com.galvemex.remotecontrol.interfacemodel.Cascadeable
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.common.Copyable
import com.galvemex.remotecontrol.interfacemodel.features.common.Updatable
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Range
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * The primary constructor is private, so instances come only from a remote-control Level or from
 * another LevelImpl.
 */
class LevelImpl private constructor(override var range: Range,
				override var nominalValue: Double,
				value: Double)
	: Level, Copyable<LevelImpl>, Updatable<com.galvemex.remotecontrol.Level>, Cascadeable<Unit, RecurringEvent<Unit>> {

	private var notifierToken: EventNotifierToken<Unit> = EventNotifierToken()
	override var propertyChanged: RecurringEvent<Unit> = RecurringEvent(notifierToken, { onRegisteredHandler() })

	private fun onRegisteredHandler()
	{
		notifierToken.notify(emptyList())
	}

	// Listeners are notified only when the value actually changes
	override var value: Double
		by object : ObservableProperty<Double>(value) {
			override fun beforeChange(property: KProperty<*>, oldValue: Double, newValue: Double): Boolean {
				return oldValue != newValue
			}

			override fun afterChange(property: KProperty<*>, oldValue: Double, newValue: Double) {
				notifierToken.notify()
			}
		}

	/**
	 * Builds the Range from the source's minimum, maximum and step count; the starting value seeds
	 * the delegate without notifying.
	 */
	constructor(rcLevel: com.galvemex.remotecontrol.Level) :
			this(Range(
				rcLevel.minValue,
				rcLevel.maxValue,
				rcLevel.numSteps),
				rcLevel.nominalValue,
				rcLevel.value)

	/**
	 * Uses range.copy() rather than passing the same range reference along.
	 */
	constructor(other: LevelImpl)
			: this(other.range.copy(), other.nominalValue, other.value)

	/**
	 * With stepSize 0.5 and value 2.0 the getter gives 4.0, and setting 3.0 stores 1.5 and can
	 * notify; a stepSize of zero makes the getter return infinity or NaN.
	 */
	override var valueInSteps: Double
		get() = this.value / this.range.stepSize
		set(value) {
			this.value = value * this.range.stepSize
		}

	override fun copy(): LevelImpl {
		return LevelImpl(this)
	}

	/**
	 * range and nominalValue change first with no event, and only the final value write can
	 * notify, so an update that changes only the range raises nothing.
	 */
	override fun update(from: com.galvemex.remotecontrol.Level) {
		this.range = Range(from.minValue, from.maxValue, from.numSteps)
		this.nominalValue = from.nominalValue
		this.value = from.value
	}

	override fun equals(other: Any?): Boolean {
		// The other object must be a LevelImpl, so other Level implementations never compare
		// equal.
		return other is LevelImpl && this.range == other.range &&
				this.nominalValue.equals(other.nominalValue) && this.value.equals(other.value)
	}

	override fun hashCode(): Int {
		// Combines range, nominalValue and value, the same fields that equals compares.
		return 31 * (31 * range.hashCode() + nominalValue.hashCode()) + value.hashCode();
	}

	override fun toString(): String {
		return "Level(value=${value}, nominalValue=${nominalValue}, range=$range)"
	}
}
