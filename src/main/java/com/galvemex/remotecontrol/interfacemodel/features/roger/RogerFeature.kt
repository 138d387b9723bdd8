/*
 * Extends Feature with Unit and OneTimeEvent<Unit> as its type arguments and adds a read-only list
 * of RogerLicense values.
 */
package com.galvemex.remotecontrol.interfacemodel.features.roger

import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent
import com.galvemex.remotecontrol.interfacemodel.features.Feature

interface RogerFeature: Feature<Unit, OneTimeEvent<Unit>> {
   val licenses: List<RogerLicense>
}
