package com.galvemex.phonak.dsapp.views.remotecontrol.common.connection

import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionState.*
import com.galvemex.phonak.dsapp.views.remotecontrol.common.isOneOf

/**
 * Class containing state of both left and right at the same time
 */
class ConnectionStatePair(
    /**
     * State of left side
     */
    var left: ConnectionState,

    /**
     * State of right side
     */
    var right: ConnectionState
) {
    /**
     * Copy constructor
     *
     * @param pair ConnectionStatePair to use as reference to construct
     */
    constructor(pair: ConnectionStatePair) : this(pair.left, pair.right)

    override fun equals(other: Any?) = other is ConnectionStatePair && other.left == left && other.right == right

    override fun hashCode() = 31 * left.hashCode() + right.hashCode()

    /**
     * Indicates if one side is connected over Remote control, and the other side is not in the connecting state
     *
     * @return true if condition matches, otherwise false
     */
    fun isOneRcConnectedAndOneNotConnecting() =
        isOneSideFirstAndOneSideSecond({ it == RC_CONNECTED }, { it != CONNECTING })

    /**
     * Indicates if one side is Remote Control connected and one side is paired
     *
     * @return true if condition matches, otherwise false
     */
    fun isOneRcConnectedAndOnePaired() =
        isOneSideFirstAndOneSideSecond({ it == RC_CONNECTED }, { it == PAIRED })

    /**
     * Indicates if one side is connecting and one side connected
     *
     * @return true if condition matches, otherwise false
     */
    fun isOneConnectingAndOneConnected() =
        isOneSideFirstAndOneSideSecond({ it.isOneOf(BT_CONNECTED, RC_CONNECTED) }, { it == CONNECTING })

    /**
     * Indicates if one side is bluetooth connected and one side is an error state
     *
     * @return true if condition matches, otherwise false
     */
    fun isOneBtConnectedAndOneError() =
        isOneSideFirstAndOneSideSecond({ it == BT_CONNECTED }, { it == ERROR })

    /**
     * Indicates if one side is Bluetooth Connected and one side is paired
     *
     * @return true if condition matches, otherwise false
     */
    fun isOneBtConnectedAndOnePaired() =
        isOneSideFirstAndOneSideSecond({ it == BT_CONNECTED }, { it == PAIRED })

    /**
     * Indicates if one side is Remote Control connected and one side is an error
     *
     * @return true if condition matches, otherwise false
     */
    fun isOneRcConnectedAndOneError() =
        isOneSideFirstAndOneSideSecond({ it == RC_CONNECTED }, { it == ERROR })

    /**
     * Indicates if one is paired and one is an error state
     *
     * @return true if condition matches, otherwise false
     */
    fun isOnePairedAndOneError() =
        isOneSideFirstAndOneSideSecond({ it == PAIRED }, { it == ERROR })

    /**
     * Indicates if both left and right are Bluetooth connected or no device
     *
     * @return true if condition matches, otherwise false
     */
    fun areBothBtConnectedOrNoDevice() =
        areBothOneOf(BT_CONNECTED, NO_DEVICE)

    /**
     * Indicates if both left and right are Remote Control connected or are no devices
     *
     * @return true if condition matches, otherwise false
     */
    fun areBothRcConnectedOrNoDevice() =
        areBothOneOf(RC_CONNECTED, NO_DEVICE)

    /**
     * Indicates if both left and right are connecting or no device
     *
     * @return true if condition matches, otherwise false
     */
    fun areBothConnectingOrNoDevice() =
        areBothOneOf(CONNECTING, NO_DEVICE)

    /**
     * Indicates if both left and right are an error state or no device
     *
     * @return true if condition matches, otherwise false
     */
    fun areBothErrorOrNoDevice() =
        areBothOneOf(ERROR, NO_DEVICE)

    /**
     * Indicates if both left and right are paired or no device
     *
     * @return true if condition matches, otherwise false
     */
    fun areBothPairedOrNoDevice() =
        areBothOneOf(PAIRED, NO_DEVICE)

    /**
     * Indicates if both left and right are paired or no device or error state
     *
     * @return true if condition matches, otherwise false
     */
    fun areBothPairedOrNoDeviceOrError() =
        areBothOneOf(PAIRED, NO_DEVICE, ERROR)

    /**
     * Indicates if both left and right are none
     *
     * @return true if condition matches, otherwise false
     */
    fun areBothNone() =
        areBothOneOf(NONE)

    //region Utility functions

    /**
     * Indicates if one side matches the first condition and the other side matches the second condition
     *
     * @param firstSideRequiredCondition Condition one of the sides must match
     * @param secondSideRequiredCondition Condition the other side must match
     */
    private fun isOneSideFirstAndOneSideSecond(
        firstSideRequiredCondition: (ConnectionState) -> Boolean,
        secondSideRequiredCondition: (ConnectionState) -> Boolean
    ) =
        (firstSideRequiredCondition(left) && secondSideRequiredCondition(right)) || (firstSideRequiredCondition(
            right
        ) && secondSideRequiredCondition(left))

    /**
     * Indicates if both left and right match the given condition
     *
     * @param condition The condition to match for both left and right
     */
    fun areBoth(condition: (ConnectionState) -> Boolean) =
        condition(left) && condition(right)

    /**
     * Indicates if both left and right are one of the provided values
     *
     * @param states The valid states for left and right
     */
    fun areBothOneOf(vararg states: ConnectionState) =
        states.contains(left) && states.contains(right)

    //endregion

    /**
     * Returns the string representation of this connection state pair
     *
     * @return String representation of this pair
     */
    override fun toString() = "Left: $left, Right: $right"
}
