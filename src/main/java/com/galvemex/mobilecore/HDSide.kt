package com.galvemex.mobilecore

/**
 * The ordinal is sent to the bridge and stored by the serializer: Left must stay 0, Right 1.
 */
enum class HDSide {
    Left,
    Right
}
