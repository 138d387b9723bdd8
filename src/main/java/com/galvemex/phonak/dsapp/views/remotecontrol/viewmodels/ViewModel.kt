package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

enum class ViewModelState { STOPPED, STARTED }

/**
 * A screen's model with a started/stopped state.
 */
abstract class ViewModel {
    var state: ViewModelState = ViewModelState.STOPPED

    abstract fun start()

    abstract fun stop()
}
