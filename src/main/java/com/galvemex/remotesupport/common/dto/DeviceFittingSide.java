package com.galvemex.remotesupport.common.dto;

/**
 * Side a hearing device is fitted to.
 */
public enum DeviceFittingSide {
    LEFT,
    RIGHT
}
