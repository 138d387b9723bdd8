package com.galvemex.mobilecore

/**
 * The DeviceFittingType defines the handling of the content of the device.
 */
enum class DeviceFittingType(val value: Int) {
    /**
     * Type is not known.
     */
    Unknown(0),

    /**
     * Default mode.
     */
    Default(1),

    /**
     * Customer mode.
     * The system belongs to the customer. The content is open.
     */
    Customer(2),

    /**
     * Audiologist mode.
     * The system belongs to the audiologist. The content is locked.
     */
    Locked(3);

    companion object {
        /**
         * Throws NoSuchElementException for any value outside 0–3, for example 4.
         */
        fun from(findValue: Int): DeviceFittingType = DeviceFittingType.values().first { it.value == findValue }
    }
}
