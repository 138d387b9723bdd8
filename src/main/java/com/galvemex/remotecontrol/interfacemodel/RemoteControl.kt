package com.galvemex.remotecontrol.interfacemodel

import com.galvemex.audiologicalcore.Side
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.common.RemoteControlError
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated.Combined
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated.Individual
import com.galvemex.remotecontrol.interfacemodel.features.accumulatedwirelessstatistics.AccumulatedWirelessStatisticsFeature
import com.galvemex.remotecontrol.interfacemodel.features.batterystate.BatteryStateFeature
import com.galvemex.remotecontrol.interfacemodel.features.exceptionlog.ExceptionLogFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeature
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerFeature
import com.galvemex.remotecontrol.interfacemodel.features.wearingtime.WearingTimeFeature

/**
 * The API to use RemoteControl functionality.
 */
interface RemoteControl : Cascadeable<RemoteControlTrackableProperty, RecurringEvent<RemoteControlTrackableProperty>> {

    /**
     * Cleans any data that is connected to the last device that was connected to the App.
     */
    fun clearDeviceRelatedData()

    /**
     * Provides access to the accumulated wireless statistics of current and attached hearing device.
     */
    val accumulatedWirelessStatistics: Individual<out AccumulatedWirelessStatisticsFeature>?

    /**
     * Provides access to the battery state feature of current and attached hearing device.
     */
    val batteryState: Individual<out BatteryStateFeature>?

    /**
     * Provides access to the exception log of current and attached hearing device.
     */
    val exceptionLog: SideRelated<out ExceptionLogFeature>?

    /**
     * Provides access to the last error, if applicable
     */
    val lastError: SideRelated<RemoteControlError>?

    /**
     * Provides access to the model state of current App
     */
    val modelState: Individual<RemoteControlModelState>

    /**
     * Provides access to the preset kit of current and attached hearing device.
     */
    val presetKit: Combined<out PresetKitFeature>?

    /**
     * Provides access to the roger-features of current and attached hearing device.
     */
    val roger: SideRelated<out RogerFeature>?

    /**
     * Provides access to the wearing- and listening-times of current and attached hearing device.
     */
    val wearingTime: SideRelated<out WearingTimeFeature>?

    /**
     * Initializes the remote control for the given sides and client handles.
     */
    fun initialize(side: List<Side>, clientHandles: List<Int>)

    /**
     * Tears down the remote control.
     */
    fun tearDown()


}
