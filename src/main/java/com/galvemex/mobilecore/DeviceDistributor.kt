/*
 * Maps integer distributor ids to named constants, and from returns the constant whose value
 * matches.
 */
package com.galvemex.mobilecore

/**
 * Distributor
 */
enum class DeviceDistributor(val value: Int) {
    None(0),

    Phonak(1),

    Unitron(2),

    Kind(4),

    Lapperre(5),

    NHS(6),

    Quebec(7),

    SpecSaver(8),

    Via(9),

    LapperreBrand(13),

    /**
     * Distributor id used for a Unitron GenericPL device.
     */
    UnitronGenericPL(14),

    Costco(15),

    ArgosyBrand(16),
    Istok(17),
    Balance(18),

    VA(19),
    AudioNova(20),
    AdvancedBionics(21),

    Amplifon(22);

    companion object {
        /**
         * An id that is not listed, such as 3 or 10 to 12, makes first throw
         * NoSuchElementException.
         */
        fun from(findValue: Int): DeviceDistributor = DeviceDistributor.values().first { it.value == findValue }
    }
}
