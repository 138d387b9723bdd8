package com.galvemex.audiologicalcore

/**
 * Side of a hearing device.
 */
enum class Side {
    LEFT,
    RIGHT
}
