/*
 * Reads the bundled "copa-tasks.json" asset into memory and deserializes it with Gson into a
 * HearingGoalTask, returning null when the JSON is malformed. Each call reopens and reparses the
 * asset, and nothing is cached.
 */
package com.galvemex.distancesupport.model.hearinggoals

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.galvemex.distancesupport.common.dto.HearingGoalTask

import java.io.IOException

import kotlin.text.Charsets

class HearingGoalTaskParser(val context: Context) {

    @Throws(IOException::class)
    fun parseHearingGoal(): HearingGoalTask? {
        return try {
            val inputStream = context.assets.open("copa-tasks.json")
            // Sizes the buffer from available() and fills it with a single read before decoding
            // the bytes as UTF-8.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val json = String(buffer, Charsets.UTF_8)
            Gson().fromJson(json, HearingGoalTask::class.java)
        } catch (ex: JsonSyntaxException) {
            Log.e(TAG, "Error decoding json format for HearingGoalTask: ${ex.message}")
            null
        }
    }

    companion object {
        private val TAG = HearingGoalTaskParser::class.java.simpleName
    }
}
