/*
 * Delegates to the Individual's any check, with ReadyAndInSynchWithHd as the state sought.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.common

import com.galvemex.remotecontrol.interfacemodel.RemoteControlModelState
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated

fun SideRelated.Individual<RemoteControlModelState>.oneConnectedWithModelState() =
    any(RemoteControlModelState.ReadyAndInSynchWithHd)
