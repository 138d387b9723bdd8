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
class NotifyOnChangeProperty private constructor(
    private val initialValue: Any?,
    defaultValue: Any?,
    private val logging: (Any?) -> Unit,
    private val otherActions: (Any?) -> Unit,
    private val notify: () -> Unit
) : ObservableProperty<Any?>(defaultValue) {

    constructor(
        initialValue: Any?,
        defaultValue: Any?,
        viewModel: AdjustmentViewModel,
        logging: (Any?, PresetAdjustmentViewModelTrackableProperty) -> Unit,
        trackableProperty: PresetAdjustmentViewModelTrackableProperty
    ) : this(initialValue, defaultValue, { logging.invoke(it, trackableProperty) }, {},
        { viewModel.notifySingle(trackableProperty) })

    constructor(initialValue: Any?,
                viewModel: RemoteControlViewModel,
                logging: (Any?, Array<RemoteControlViewModelTrackableProperty>) -> Unit,
                properties: Array<RemoteControlViewModelTrackableProperty>,
                otherActions: (Any?) -> Unit) : this(initialValue, initialValue, { logging(it, properties) },
        otherActions, { viewModel.notifierToken.notify(properties.asList()) })

    /**
     * ObservableProperty calls this after every assignment, including one that stores an equal
     * value, and after newValue is already stored.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {

        // Compared with equals, so assigning an equal value neither logs nor notifies. Logging
        // always runs first, then otherActions, then subscribers are notified.
        if (oldValue != newValue) {
            logging(newValue)
            otherActions(newValue)
            notify()
        }
    }
}
