/*
 * Enum of event categories with two constants, which Jackson writes by name as HI and UI.
 */
package com.galvemex.distancesupport.manager.upload.eventreport;

public enum Category {
    HI,
    UI
}
