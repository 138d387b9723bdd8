package com.galvemex.mobilecore

/**
 * Private label field in device info.
 */
enum class DevicePrivateLabel(val value: Int) {
    No(0),

    NHS(1),

    Lapperre(2),

    SpecSaver(6),

    UnitronGenericPL(7),

    Costco(8),

    Argosy(9),
    Istok(10),

    Balance(11),
    Selectic(12),
    NovaSense(13),
    Amplifon(14),

    /**
     * Private Label for Phonak Costco Kirkland product only
     */
    CostcoKirkland(15),
    Relate(16);

    companion object {
        /**
         * Values 3–5 and anything above 16 throw NoSuchElementException.
         */
        fun from(findValue: Int): DevicePrivateLabel = DevicePrivateLabel.values().first { it.value == findValue }
    }
}
