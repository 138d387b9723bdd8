/*
 * Converts interface-model enums into the remote-control service enums through a glued extension
 * property on each source type. Each mapping is an exhaustive when over the source enum, so adding
 * a constant to a source enum stops compilation until a branch for it is added. The
 * AdjustmentState mapping covers only stopped states and rejects the others at runtime.
 */
package com.galvemex.remotecontrol.gluehelper

import com.galvemex.remotecontrol.AdjustmentStoppedReason
import com.galvemex.remotecontrol.ConnectionMode
import com.galvemex.remotecontrol.ModifierTemplateSelection
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierTemplateIdentifier
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState
import com.galvemex.remotecontrol.interfacemodel.ConnectionMode as InterfaceConnectionMode

internal val InterfaceConnectionMode.glued: ConnectionMode
    get() = when (this) {
        InterfaceConnectionMode.Standard -> ConnectionMode.STANDARD
        InterfaceConnectionMode.HighThroughput -> ConnectionMode.HIGH_THROUGHPUT
    }


internal val ModifierTemplateIdentifier.glued: ModifierTemplateSelection
    get() = when (this) {
        ModifierTemplateIdentifier.A -> ModifierTemplateSelection.A
        ModifierTemplateIdentifier.B -> ModifierTemplateSelection.B
        ModifierTemplateIdentifier.NONE -> ModifierTemplateSelection.NONE
    }

/**
 * Each stopped state maps to one reason, mostly the one with the matching suffix; the exceptions
 * are STOPPED_ACTIVE_PRESET_CHANGED to ACTIVE_PRESET_CHANGE, STOPPED_ACTIVE_PRESET_VOLUME_CHANGED
 * to VC_VOLUME_CHANGE and STOPPED_GENERIC_FAULT to GENERIC_FAILURE.
 */
internal val AdjustmentState.glued: AdjustmentStoppedReason
    get() = when (this) {
        AdjustmentState.STOPPED_UNDEFINED ->AdjustmentStoppedReason.UNDEFINED
        // Reading glued on STARTED or ACTIVATING throws IllegalStateException instead of picking an
        // arbitrary reason.
        AdjustmentState.STARTED, AdjustmentState.ACTIVATING ->error("Cannot translate started adjustment state to stopped reason.")
        AdjustmentState.STOPPED_CONNECTION_FAILURE ->AdjustmentStoppedReason.CONNECTION_FAILURE
        AdjustmentState.STOPPED_ACTIVE_PRESET_CHANGED ->AdjustmentStoppedReason.ACTIVE_PRESET_CHANGE
        AdjustmentState.STOPPED_ACTIVE_PRESET_VOLUME_CHANGED ->AdjustmentStoppedReason.VC_VOLUME_CHANGE
        AdjustmentState.STOPPED_GENERIC_FAULT ->AdjustmentStoppedReason.GENERIC_FAILURE
        AdjustmentState.STOPPED_USER_REQUEST ->AdjustmentStoppedReason.USER_REQUEST
        AdjustmentState.STOPPED_USER_REQUEST_SUCCESS ->AdjustmentStoppedReason.USER_REQUEST_SUCCESS
    }
