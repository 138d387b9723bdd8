package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class NotifyOnChangeProperty(initialValue: Any?,
                             private val viewModel: RemoteControlViewModel,
                             private val logging: (Any?, Array<RemoteControlViewModelTrackableProperty>) -> Unit,
                             private val properties: Array<RemoteControlViewModelTrackableProperty>,
                             private val otherActions: (Any?) -> Unit) : ObservableProperty<Any?>(initialValue) {
    /**
     * Setting a value equal to the old one (by equals) does nothing. On a real change, it logs
     * first, then runs otherActions, then notifies every listed property.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        if (oldValue != newValue) {
            logging(newValue, properties)
            otherActions(newValue)
            viewModel.notifierToken.notify(properties.asList())
        }
    }
}
