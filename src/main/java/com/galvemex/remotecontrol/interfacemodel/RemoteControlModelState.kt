package com.galvemex.remotecontrol.interfacemodel

/*
 * Represents the current state of the RemoteControl model.
 */
enum class RemoteControlModelState {
    NotReady,
    ReadyForNonConnectedOperations,
    Ready,
    ReadyAndInSynchWithHd
}
