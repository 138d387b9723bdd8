/*
 * Tracks one modifier as two levels: a displayed level that callers update, and a reference level
 * it can be reset to or committed from. Incoming data of UpdatableType goes through the mapper
 * into a SideRelated of ValueType. doUpdate swaps that mapped value in only when it differs from
 * the displayed one. The displayLevel setter moves item handlers onto the new value and fires an
 * internal event tagged with an InternalModifierFeatureTrackableProperty, then the public
 * propertyChanged. The two nested subclasses differ only in level shape, a left/right Individual
 * pair or a single Combined value, and wire item handlers to match.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures

import com.galvemex.remotecontrol.implementation.features.presetKit.PresetImpl.InternalModifierFeatureTrackableProperty
import com.galvemex.remotecontrol.interfacemodel.Cascadeable
import com.galvemex.remotecontrol.interfacemodel.common.EventHandlerToken
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.common.deepCopy
import com.galvemex.remotecontrol.interfacemodel.features.common.Copyable
import com.galvemex.remotecontrol.interfacemodel.features.common.Resettable
import com.galvemex.remotecontrol.interfacemodel.features.common.Updatable
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.CombinedModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.IndividualModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierFeature
import java.util.TimerTask

sealed class ModifierFeatureImpl<ValueType, UpdatableType>(
    displayLevel: SideRelated<out ValueType?>,
    referenceLevel: SideRelated<out ValueType?>,
    protected val mapper: (from: UpdatableType?) -> ValueType?,
    internal val internalNotifierToken: EventNotifierToken<InternalModifierFeatureTrackableProperty>,
    internal val internalPropertyChanged: RecurringEvent<InternalModifierFeatureTrackableProperty>
): ModifierFeature<ValueType?, Unit>, Resettable, Copyable<ModifierFeatureImpl<ValueType, UpdatableType>>
        where ValueType: Cascadeable<Unit, out RecurringEvent<Unit>>, ValueType: Copyable<ValueType> {

    private var displayLevelDelayedUpdateTimer: TimerTask? = null

    /**
     * Assigned in the init block because it has to wrap publicNotifierToken, which is declared
     * further down.
     */
    final override var propertyChanged: RecurringEvent<Unit>

    /**
     * Relies on SideRelated equality, so it is false right after construction: both levels are
     * mapped from the same input.
     */
    override val hasResettableChanges: Boolean get() = displayLevel != referenceLevel

    protected var displayLevel: SideRelated<out ValueType?> = displayLevel
        set(value) {
            // Handlers must come off the old value before the field changes, or item events from a
            // replaced value would still raise SUB_VALUE_CHANGED on this feature.
            unregisterEventsOnDisplayLevel()
            field = value
            registerEventsOnDisplayLevel()

            // Internal listeners hear VALUE_CHANGED before public subscribers are told.
            internalNotifierToken.notify(InternalModifierFeatureTrackableProperty.VALUE_CHANGED)
            publicNotifierToken.notify()
        }

    /**
     * Plain field with no setter logic: changing the reference neither rewires handlers nor
     * notifies anyone.
     */
    protected var referenceLevel: SideRelated<out ValueType?> = referenceLevel

    /**
     * Created per instance, so copies get their own public event while sharing the internal token
     * and event passed in.
     */
    private var publicNotifierToken = EventNotifierToken<Unit>()

    init {
        // The event is built on the public token, and the lambda it is given fires that same
        // token.
        propertyChanged = RecurringEvent(publicNotifierToken) { publicNotifierToken.notify() }
    }

    /**
     * Runs when a left, right or combined item inside the displayed level reports its own change,
     * while the level object itself stays in place.
     */
    protected fun onSRValueChanged() {
        internalNotifierToken.notify(InternalModifierFeatureTrackableProperty.SUB_VALUE_CHANGED)
        publicNotifierToken.notify()
    }

    override fun resetChangesToReference() {
        if (hasResettableChanges) {
            // Assigned through the setter, so this already emits VALUE_CHANGED and a public
            // notification; RESET_TO_REFERENCE follows as a second internal event.
            displayLevel = referenceLevel.deepCopy()
            internalNotifierToken.notify(InternalModifierFeatureTrackableProperty.RESET_TO_REFERENCE)
        }
    }

    override fun updateReference() {
        if (hasResettableChanges) {
            // Writes the field directly, so only UPDATED_REFERENCE is sent and public subscribers
            // see nothing.
            referenceLevel = displayLevel.deepCopy()
            internalNotifierToken.notify(InternalModifierFeatureTrackableProperty.UPDATED_REFERENCE)
        }
    }

    /** a copy constructor */
    @Suppress("UNCHECKED_CAST")
    private constructor(
        other: ModifierFeatureImpl<ValueType, *>,
        mapper: (value: UpdatableType?) -> ValueType?,
        internalNotifierToken: EventNotifierToken<InternalModifierFeatureTrackableProperty>,
        internalPropertyChanged: RecurringEvent<InternalModifierFeatureTrackableProperty>)
            : this(
        other.displayLevel.deepCopy(),
        other.referenceLevel.deepCopy(),
        mapper,
        internalNotifierToken, internalPropertyChanged)

    /**
     * Maps the input twice, once per level, so the mapper runs twice for each item and both levels
     * start equal.
     */
    private constructor(
        from: SideRelated<out UpdatableType?>,
        mapper: (value: UpdatableType?) -> ValueType?,
        internalNotifierToken: EventNotifierToken<InternalModifierFeatureTrackableProperty>,
        internalPropertyChanged: RecurringEvent<InternalModifierFeatureTrackableProperty>)
            : this(
        from.map(mapper).deepCopy(),
        from.map(mapper).deepCopy(),
        mapper,
        internalNotifierToken, internalPropertyChanged)

    /**
     * Compares the whole mapped SideRelated with the current display level; an identical update
     * leaves handlers untouched and sends no notifications.
     */
    protected open fun doUpdate(from: SideRelated<out UpdatableType?>) {
        val newValue = from.map { mapper.invoke(it) }

        val change = if (newValue != displayLevel) {
            newValue
        } else {
            null
        }

        if (change != null) {
            // Goes through the setter, so a real change rewires item handlers and fires
            // VALUE_CHANGED and the public event.
            displayLevel = change
        }
    }

    override fun equals(other: Any?): Boolean {
        // The hash comparison is a quick reject before the level comparisons. The mapper and
        // tokens take no part, so features built from equal data compare equal.
        return other is ModifierFeatureImpl<*, *> && hashCode() == other.hashCode()
                && displayLevel == other.displayLevel
                && referenceLevel == other.referenceLevel
    }

    override fun hashCode(): Int {
        var result = 0
        // Starting from 0, a display hash of 2 and a reference hash of 3 give 31 * 2 + 3 = 65.
        result = 31 * result + displayLevel.hashCode()
        result = 31 * result + referenceLevel.hashCode()
        return result
    }

    /**
     * Called from the displayLevel setter and from each subclass constructor body; must attach
     * handlers to the items of the current displayLevel and keep the tokens so the unregister call
     * can remove them.
     */
    protected abstract fun registerEventsOnDisplayLevel()
    protected abstract fun unregisterEventsOnDisplayLevel()

    class IndividualModifierFeatureImpl<ValueType, UpdatableType>:
        ModifierFeatureImpl<ValueType, UpdatableType>,
        IndividualModifierFeature<ValueType?, Unit>,
        Updatable<SideRelated.Individual<out UpdatableType?>>
            where ValueType: Cascadeable<Unit, out RecurringEvent<Unit>>, ValueType: Copyable<ValueType> {

        // Hands out a copy of the displayed level, so callers cannot swap the stored pair.
        @Suppress("UNCHECKED_CAST")
        override val level: SideRelated.Individual<ValueType?>
            get() = super.displayLevel.copy() as SideRelated.Individual<ValueType?>

        /** a copy constructor */
        constructor(
            other: IndividualModifierFeatureImpl<ValueType, *>,
            mapper: (value: UpdatableType?) -> ValueType?,
            internalNotifierToken: EventNotifierToken<InternalModifierFeatureTrackableProperty>,
            internalPropertyChanged: RecurringEvent<InternalModifierFeatureTrackableProperty>)
                : super(other, mapper, internalNotifierToken, internalPropertyChanged) {

            // Runs in the constructor body, after this class's field initializers have set the
            // tokens to null, so the tokens stored here are not overwritten.
            registerEventsOnDisplayLevel()
        }

        constructor(
            from: SideRelated.Individual<out UpdatableType?>,
            mapper: (value: UpdatableType?) -> ValueType?,
            internalNotifierToken: EventNotifierToken<InternalModifierFeatureTrackableProperty>,
            internalPropertyChanged: RecurringEvent<InternalModifierFeatureTrackableProperty>)
                : super(from, mapper, internalNotifierToken, internalPropertyChanged) {

            registerEventsOnDisplayLevel()
        }

        // Passing this selects the copy constructor; the copy keeps the mapper and shares the
        // internal token and event with this instance.
        override fun copy() = IndividualModifierFeatureImpl<ValueType, UpdatableType>(
            this // -> copy constructor
            , mapper, internalNotifierToken, internalPropertyChanged)

        override fun update(from: SideRelated.Individual<out UpdatableType?>) {
            // Wraps the update so notifications raised by doUpdate fall inside the delayed window.
            doWithNotificationsDelayed { doUpdate(from) }
        }

        // Turns on delay for both the public and internal events while the block runs; the finally
        // clauses clear it again even if the block throws.
        override fun doWithNotificationsDelayed(block: (modifierFeature: IndividualModifierFeature<out ValueType?, Unit>) -> Unit) {
            propertyChanged.delayChangeNotifications = true
            internalPropertyChanged.delayChangeNotifications = true
            try {
                block.invoke(this)
            } finally {
                internalPropertyChanged.delayChangeNotifications = false
                propertyChanged.delayChangeNotifications = false
            }
        }

        override fun registerEventsOnDisplayLevel() {
            // Hard cast, so a display level that is not Individual throws here, unlike the safe
            // cast in the combined variant.
            val individual = super.displayLevel as SideRelated.Individual<ValueType?>
            // A null left or right value leaves its token null, and nothing is registered for that
            // side.
            leftLevelChangedToken = individual.lvalue?.propertyChanged?.addRecurringHandler { onSRValueChanged() }
            rightLevelChangedToken = individual.rvalue?.propertyChanged?.addRecurringHandler { onSRValueChanged() }
        }

        // Tokens are not cleared after removal; the next register call overwrites them.
        override fun unregisterEventsOnDisplayLevel() {
            leftLevelChangedToken?.remove()
            rightLevelChangedToken?.remove()
        }



        // Handler tokens for the left and right values of the current display level.
        private var leftLevelChangedToken: EventHandlerToken? = null
        private var rightLevelChangedToken: EventHandlerToken? = null

        companion object {
            /**
             * Lets callers write IndividualModifierFeatureImpl(from, token, event) with an
             * identity mapper, so value and update types are the same.
             */
            internal operator fun <Type> invoke(
                from: SideRelated.Individual<out Type?>,
                internalNotifierToken: EventNotifierToken<InternalModifierFeatureTrackableProperty>,
                internalPropertyChanged: RecurringEvent<InternalModifierFeatureTrackableProperty>): IndividualModifierFeatureImpl<Type, Type>
        where Type: Cascadeable<Unit, out RecurringEvent<Unit>>, Type: Copyable<Type> =

            IndividualModifierFeatureImpl(
                from,
                { it },
                internalNotifierToken, internalPropertyChanged
            )
        }
    }

    /**
     * Same flow as the individual variant, but with a single value in place of left and right
     * values.
     */
    class CombinedModifierFeatureImpl<ValueType, UpdatableType>:
        ModifierFeatureImpl<ValueType, UpdatableType>,
        CombinedModifierFeature<ValueType?, Unit>,
        Updatable<SideRelated.Combined<out UpdatableType?>>
            where ValueType: Cascadeable<Unit, out RecurringEvent<Unit>>, ValueType : Copyable<ValueType> {

        @Suppress("UNCHECKED_CAST")
        override val level: SideRelated.Combined<ValueType?>
            get() = super.displayLevel.copy() as SideRelated.Combined<ValueType?>

        /** a copy constructor */
        constructor(
            other: CombinedModifierFeatureImpl<ValueType, *>,
            mapper: (value: UpdatableType?) -> ValueType?,
            internalNotifierToken: EventNotifierToken<InternalModifierFeatureTrackableProperty>,
            internalPropertyChanged: RecurringEvent<InternalModifierFeatureTrackableProperty>)
                : super(other, mapper, internalNotifierToken, internalPropertyChanged) {
            registerEventsOnDisplayLevel()
        }

        constructor(
            from: SideRelated.Combined<out UpdatableType?>,
            mapper: (value: UpdatableType?) -> ValueType?,
            internalNotifierToken: EventNotifierToken<InternalModifierFeatureTrackableProperty>,
            internalPropertyChanged: RecurringEvent<InternalModifierFeatureTrackableProperty>)
                : super(from, mapper, internalNotifierToken, internalPropertyChanged) {
            registerEventsOnDisplayLevel()
        }

        override fun copy() = CombinedModifierFeatureImpl<ValueType, UpdatableType>(
            this // -> Copy constructor
            , mapper, internalNotifierToken, internalPropertyChanged)

        /**
         * Unlike the individual variant, this calls doUpdate without a delayed-notification
         * window.
         */
        override fun update(from: SideRelated.Combined<out UpdatableType?>) {
            doUpdate(from)
        }

        override fun doWithNotificationsDelayed(block: (modifierFeature: CombinedModifierFeature<out ValueType?, Unit>) -> Unit) {
            propertyChanged.delayChangeNotifications = true
            internalPropertyChanged.delayChangeNotifications = true
            try {
                block.invoke(this)
            } finally {
                internalPropertyChanged.delayChangeNotifications = false
                propertyChanged.delayChangeNotifications = false
            }
        }

        override fun registerEventsOnDisplayLevel() {
            // Safe cast: a level that is not Combined, or a null value, just leaves the token
            // null.
            val combined = super.displayLevel as? SideRelated.Combined<ValueType?>
            combinedLevelChangedToken = combined?.value?.propertyChanged?.addRecurringHandler { onSRValueChanged() }
        }

        override fun unregisterEventsOnDisplayLevel() {
            combinedLevelChangedToken?.remove()
        }

        /**
         * Handler token for the single combined value; set in the constructor body after this
         * initializer has run.
         */
        private var combinedLevelChangedToken: EventHandlerToken? = null

        companion object {
            /**
             * Builds a combined feature whose mapper returns its input unchanged, for callers
             * whose update type equals the value type.
             */
            internal operator fun <Type> invoke(
                from: SideRelated.Combined<out Type?>,
                internalNotifierToken: EventNotifierToken<InternalModifierFeatureTrackableProperty>,
                internalPropertyChanged: RecurringEvent<InternalModifierFeatureTrackableProperty>)
                    : CombinedModifierFeatureImpl<Type, Type>
            where Type: Cascadeable<Unit, out RecurringEvent<Unit>>, Type: Copyable<Type> =

                CombinedModifierFeatureImpl(
                    from,
                    { it },
                    internalNotifierToken, internalPropertyChanged
                )
        }
    }



}
