package com.galvemex.mobilecore

/**
 * The HearingSystemType indicates if the device is a cochlear implant device or hearing instrument device.
 */
enum class DeviceHearingSystemType(val value: Int) {
    /**
     * Type is not known.
     */
    Unknown(0),

    /**
     * Cochlear implant
     */
    CiBimodalHi(1);

    companion object {
        /**
         * Only 0 and 1 map; any other value throws NoSuchElementException.
         */
        fun from(findValue: Int): DeviceHearingSystemType = DeviceHearingSystemType.values().first { it.value == findValue }
    }
}
