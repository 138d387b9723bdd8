/*
 * Delegate for the view model's set of inline errors; any change triggers updateInlineErrors.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.InlineError
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class InlineErrorsObserver(
    initialValue: Set<InlineError>,
    private val model: RemoteControlViewModel,
) : ObservableProperty<Set<InlineError>>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Set<InlineError>,
        newValue: Set<InlineError>
    ) {
        // Sets compare by content, so assigning an equal set, such as re-adding a present error,
        // skips the update.
        if (oldValue != newValue) {
            model.updateInlineErrors()
        }
    }
}
