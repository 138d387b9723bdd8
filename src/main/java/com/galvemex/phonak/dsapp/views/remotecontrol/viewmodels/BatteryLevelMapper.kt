/*
 * Turns a battery state reading into a BatteryLevelDto that holds its charge percent, or null when
 * the reading has no charge or no percent value.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.BatteryLevelDto
import com.galvemex.remotecontrol.interfacemodel.features.batterystate.BatteryStateFeature

internal object BatteryLevelMapper : (BatteryStateFeature) -> BatteryLevelDto? {
    override fun invoke(
        it: BatteryStateFeature
    ): BatteryLevelDto? = it.batteryCharge?.percentValue?.let { chargePercent -> BatteryLevelDto(
        chargePercent
    ) }
}
