/*
 * Runs a loop that reads activity logs in batches and acknowledges each batch. start() issues the
 * first read; each successful read uploads its logs and writes the new last-read sequence numbers.
 * The write callback starts the next read while nothing failed, some log is still incomplete and
 * stop() has not been called. callPending blocks a second read while a request is outstanding.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

import android.util.Log
import com.galvemex.remotesupport.common.dto.ActivityLog
import com.galvemex.remotesupport.common.dto.LastReadSequenceNumbers
import com.galvemex.remotesupport.model.factory.Factory
import com.galvemex.remotesupport.model.monitoring.ReadActivityLog
import com.galvemex.remotesupport.model.monitoring.WriteLastReadSeqNo
import java.util.HashMap

class ActivityReadout : ReadActivityLog,
    WriteLastReadSeqNo {

    companion object {
        /**
         * Batch size passed to every read request; the loop keeps requesting batches of up to 20
         * datasets until all logs report completion.
         */
        private const val MAX_NUMBER_OF_DATASETS_TO_READ = 20

        private val TAG = ActivityReadout::class.java.simpleName
    }

    private var isComplete = false
    /**
     * True from issuing a read or write until its callback; readActivityLog does nothing while it
     * is set.
     */
    private var callPending = false
    private var readoutStarted = false
    

    fun start() {
        if (!readoutStarted) {
            Log.d(TAG, "start")
            readoutStarted = true
            readActivityLog()
        }
    }

    /**
     * Only clears the flag: an outstanding request still completes, and the loop ends when
     * didWriteLastSeqNo next checks readoutStarted.
     */
    fun stop() {
        if (readoutStarted) {
            Log.d(TAG, "stop")
            readoutStarted = false
        }
    }

    private fun readActivityLog() {
        if (callPending == false) {
            Log.d(TAG, "readActivityLog")
            Factory.monitoring?.readActivityLog(
                MAX_NUMBER_OF_DATASETS_TO_READ, this)
            callPending = true
        }
    }

    override fun didReadActivityLog(results: MutableMap<String, ActivityLog>) {
        Log.d(TAG, "didReadActivityLog hasError=" + hasError(results))
        callPending = false
        // A failed or empty read uploads nothing, writes no sequence numbers and issues no further
        // read, so the loop ends here.
        if (!hasError(results)) {
            isComplete = isCompleted(results)
            Log.d(TAG, "didReadActivityLog isComplete=" + isComplete)
            val uploader = com.galvemex.distancesupport.model.factory.Factory.instance.uploader
            // Uploads only the activityLog payload of each entry, under the same key as in
            // results.
            uploader.sendActivityLogs(results.mapValues { entry ->  entry.value.activityLog})
            // The callback of this write, didWriteLastSeqNo, is what triggers the next read.
            writeLastReadSeqNo(results)
        }
    }

    /**
     * Copies each entry's two new last-read sequence numbers into one LastReadSequenceNumbers
     * under the same key, so a result with two keys yields two entries.
     */
    private fun writeLastReadSeqNo(results: MutableMap<String, ActivityLog>) {
        val lastReadSeqNos = HashMap<String, LastReadSequenceNumbers>()
        for ((key, value) in results) {
            val lastReadSeqNo = LastReadSequenceNumbers(
                value.newLastReadChargingPeriodSeqNo,
                value.newLastReadIntervalLoggingSeqNo)
            lastReadSeqNos[key] = lastReadSeqNo
        }
        Log.d(TAG, "writeLastReadSeqNos " + printMap(lastReadSeqNos))
        Factory.monitoring?.writeLastReadSeqNo(lastReadSeqNos, this)
        callPending = true
    }

    override fun didWriteLastSeqNo(hasError: Boolean) {
        Log.d(TAG, "didWriteLastSeqNo hasError=" + hasError)

        callPending = false
        // For example, a successful write after a batch where one entry still reports isCompleted
        // false, with readoutStarted still true, requests another batch.
        if (stayInActivityReadOutLoop(hasError)) {
            readActivityLog()
        }
    }

    // An empty result set counts as an error.
    private fun hasError(results: MutableMap<String, ActivityLog>): Boolean {
        return results.isEmpty() || results.any { entry -> entry.value.hasError  }
    }

    /**
     * Only reached with a non-empty map, because hasError treats an empty map as an error; true
     * only when every entry reports isCompleted.
     */
    private fun isCompleted(results: MutableMap<String, ActivityLog>): Boolean {
        return if (results.isEmpty()) {
            true
        } else {
            results.all { entry -> entry.value.isCompleted }
        }
    }

    private fun stayInActivityReadOutLoop(hasError: Boolean): Boolean {
        return !hasError && !isComplete && readoutStarted
    }

    private fun printMap(mp: Map<String, LastReadSequenceNumbers>): String {
        var result = "{"
        for ((key, value) in mp) {
            result += " Key=$key"
            result += " newLastReadChargingPeriodSeqNo=" + value.newLastReadChargingPeriodSeqNo
            result += " newLastReadIntervalLoggingSeqNo=" + value.newLastReadIntervalLoggingSeqNo
        }
        result += " }"
        return result
    }
}
