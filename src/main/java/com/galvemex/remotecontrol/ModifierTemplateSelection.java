package com.galvemex.remotecontrol;

/** Selected modifier template of a preset. */
public enum ModifierTemplateSelection {
    A,
    B,
    NONE,
    ;
}
