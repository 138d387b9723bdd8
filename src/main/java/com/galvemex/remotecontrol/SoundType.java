/*
 * Sound type constants that carry no data, so they differ only by name and declaration order.
 */
package com.galvemex.remotecontrol;

/** Sound types */
public enum SoundType {
    UNDEFINED,
    MEASURE,
    SPQUIET,
    SPQUIETREV,
    SPNOISE,
    NOISE,
    MUSIC,
    PHONE,
    QUIET,
    INCAR,
    SPSMGRP,
    SPLRGGRP,
    CROSMUTE,
    CROSOMNI,
    CROSBF,
    CROSBINBF
    ;
}
