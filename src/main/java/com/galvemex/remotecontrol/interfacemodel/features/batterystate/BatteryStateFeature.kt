/*
 * Feature exposing a nullable battery charge; its tracked-property and event types are both Unit.
 */
package com.galvemex.remotecontrol.interfacemodel.features.batterystate

import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.Feature

interface BatteryStateFeature : Feature<Unit, RecurringEvent<Unit>> {
    val batteryCharge: BatteryCharge?
}
