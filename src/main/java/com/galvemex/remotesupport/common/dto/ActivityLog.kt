/*
 * Holds a chunk of log text, the next read sequence numbers, and completion and error flags.
 */
package com.galvemex.remotesupport.common.dto

data class ActivityLog(
        val activityLog: String,
        val newLastReadChargingPeriodSeqNo: Int,
        val newLastReadIntervalLoggingSeqNo: Int,
        val isCompleted: Boolean,
        val hasError: Boolean
)
