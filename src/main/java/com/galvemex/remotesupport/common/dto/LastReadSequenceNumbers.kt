/*
 * Pairs the two read sequence numbers, without log text or status flags.
 */
package com.galvemex.remotesupport.common.dto

data class LastReadSequenceNumbers(
        val newLastReadChargingPeriodSeqNo: Int,
        val newLastReadIntervalLoggingSeqNo: Int
)
