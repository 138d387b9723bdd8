package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.Cascadeable
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent

/**
 * A ViewModel with a property according to the type of Cascadable the ViewModel class
 * handles.
 *
 * Also the basics of the ViewModelState state machine are implemented.
 */
open class ViewModelImpl<T>(notifierToken: EventNotifierToken<T>) : ViewModel(), Cascadeable<T, RecurringEvent<T>> {
    final override var propertyChanged: RecurringEvent<T>
    /**
     * Reassigning this later does not rebuild propertyChanged, which keeps the token given at
     * construction.
     */
    var notifierToken: EventNotifierToken<T> = notifierToken
    init {
        // The handler count callback goes to onRegisteredHandler, so subclasses can react when
        // observers come and go.
        propertyChanged = RecurringEvent (notifierToken) { this.onRegisteredHandler(it) }
    }

    /**
     * Should be overridden by subclasses if special handler registrations needed
     */
    open fun registerEvents() {
    }

    /**
     * Should be overridden by subclasses if special handler deregistrations needed
     */
    open fun unregisterEvents() {
    }

    /**
     * Callback when the number of registered handlers has changed.
     *
     * This method may be overridden by subclasses.
     */
    open fun onRegisteredHandler(registeredHandlers: Int) {
    }

    /**
     * Implement the start-event handling, if not yet started
     */
    override fun start() {
        // start only acts from STOPPED, so a repeated start never registers events twice. If
        // registerEvents throws, the state stays STOPPED and start can be retried.
        if (state == ViewModelState.STOPPED) {
            registerEvents()
            state = ViewModelState.STARTED
        }
    }

    /**
     * Implement the stop-event handling, if not yet stopped
     */
    override fun stop() {
        if (state == ViewModelState.STARTED) {
            // The state becomes STOPPED before unregisterEvents runs. This mirrors start, which
            // registers first and then sets STARTED.
            state = ViewModelState.STOPPED
            unregisterEvents()
        }
    }
}
