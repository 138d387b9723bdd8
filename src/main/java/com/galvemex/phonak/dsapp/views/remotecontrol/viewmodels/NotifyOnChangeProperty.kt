package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Custom delegate to add view model notification to [AdjustmentViewModel] setters.
 *
 * @param initialValue        The initial value of the property.
 * @param defaultValue        The value the delegated property starts with.
 * @param viewModel           The view model wants to notify its subscribers when a setter gets called. This is the same view model where this property is defined.
 * @param logging             Called with the new value and the [trackableProperty] on every change.
 * @param trackableProperty   Identifies the changed property when the view model notifies its subscribers.
 */
class NotifyOnChangeProperty(
    private val initialValue: Any?,
    defaultValue: Any?,
    private val viewModel: AdjustmentViewModel,
    private val logging: (Any?, PresetAdjustmentViewModelTrackableProperty) -> Unit,
    private val trackableProperty: PresetAdjustmentViewModelTrackableProperty
) : ObservableProperty<Any?>(defaultValue) {

    /**
     * ObservableProperty calls this after every assignment, including one that stores an equal
     * value, and after newValue is already stored.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {

        // Compared with equals, so assigning an equal value neither logs nor notifies. Logging
        // always runs before subscribers are notified.
        if (oldValue != newValue) {
            logging.invoke(newValue, trackableProperty)
            viewModel.notifySingle(trackableProperty)
        }
    }
}
