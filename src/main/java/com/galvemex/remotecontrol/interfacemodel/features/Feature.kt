package com.galvemex.remotecontrol.interfacemodel.features

import com.galvemex.remotecontrol.interfacemodel.Cascadeable
import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent

/**
 * A feature of the remote control; handlers register on it through its [propertyChanged].
 */
interface Feature<P, out E : OneTimeEvent<P>> : Cascadeable<P, E>
