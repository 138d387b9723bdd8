/*
 * Names one of two sides, LEFT or RIGHT.
 */
package com.galvemex.distancesupport.manager.upload.eventreport;

public enum Side {
    LEFT,
    RIGHT
}
