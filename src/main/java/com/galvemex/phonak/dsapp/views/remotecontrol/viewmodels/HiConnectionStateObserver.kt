/*
 * Delegate for the per-side connection state that, on a real change, refreshes adjustment
 * availability, keeps CONNECTION_FAILED in the inline errors in step with ConnectionStateFilter,
 * then logs and notifies HI_CONNECTION_STATE listeners.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionState
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.InlineError
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class HiConnectionStateObserver(
    initialValue: SideRelated.Individual<ConnectionState?>,
    private val model: RemoteControlViewModel,
    private val notifierToken: EventNotifierToken<RemoteControlViewModelTrackableProperty>,
) : ObservableProperty<SideRelated.Individual<ConnectionState?>>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: SideRelated.Individual<ConnectionState?>,
        newValue: SideRelated.Individual<ConnectionState?>
    ) {
        // Equal reassignments do nothing, so listeners hear HI_CONNECTION_STATE only once per
        // distinct state.
        if (oldValue != newValue) {
            model.updateActivePresetAdjustmentEnabled()
            // CONNECTION_FAILED is added while any side passes ConnectionStateFilter and removed
            // once none does; repeated adds or removes leave the set equal.
            model.inlineErrors = if (newValue.any(ConnectionStateFilter)) {
                model.inlineErrors + InlineError.CONNECTION_FAILED
            } else {
                model.inlineErrors - InlineError.CONNECTION_FAILED
            }
            // Logging and notification come last, so listeners observe the already updated
            // adjustment flag and inline errors.
            RemoteControlViewModel.logPropertyChanged(newValue, RemoteControlViewModelTrackableProperty.HI_CONNECTION_STATE)
            notifierToken.notify(RemoteControlViewModelTrackableProperty.HI_CONNECTION_STATE)
        }
    }
}
