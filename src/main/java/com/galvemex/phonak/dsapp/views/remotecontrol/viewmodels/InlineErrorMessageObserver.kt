/*
 * Delegate for the current inline error that, when the error actually changes, looks up its
 * message id through RemoteControlViewModel.getInlineMessageId and stores it on the view model.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.InlineError
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class InlineErrorMessageObserver(
    initialValue: InlineError,
    private val model: RemoteControlViewModel,
) : ObservableProperty<InlineError>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: InlineError,
        newValue: InlineError
    ) {
        if (oldValue != newValue) {
            model.inlineErrorMessageId = RemoteControlViewModel.getInlineMessageId(newValue)
        }
    }
}
