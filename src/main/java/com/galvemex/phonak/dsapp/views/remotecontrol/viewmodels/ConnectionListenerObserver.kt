/*
 * Delegate that keeps the view model registered with its connection manager while a listener is
 * set, and unregisters it once the listener becomes null.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ConnectionListenerObserver(
    initialValue: ViewModelConnectionListener?,
    private val model: RemoteControlViewModel

) : ObservableProperty<ViewModelConnectionListener?>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: ViewModelConnectionListener?,
        newValue: ViewModelConnectionListener?
    ) {
        // Runs on every assignment, even an unchanged one.
        if (newValue == null) {
            model.connectionManager.unregisterObserver(model)
        } else {
            model.connectionManager.registerObserver(model)
        }
    }
}
