/*
 * Enumerates private-label variants as plain constants with no attached data or behaviour.
 */
package com.galvemex.remotecontrol.interfacemodel.features.presetkit

enum class HiPrivateLabel {
    NO,
    NHS,
    LAPPERRE,
    SPEC_SAVER,
    UNITRON_GENERIC_PL,
    COST_CO,
    ARGOSY,
    ISTOK,
    BALANCE,
    SELECTIC,
    NOVA_SENSE,
    AMPLIFON,
    COSTCO_KIRKLAND,
    RELATE
}
