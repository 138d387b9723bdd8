/*
 * Reads a JSON array of HiInfoData from an app asset into a map keyed by each entry's type, then
 * answers every query by looking up hiType + "-" + privateLabel, e.g. "X-3". On IOException the
 * error is logged and the map stays empty, so each query returns null or false.
 */
package com.galvemex.remotesupport.model.hiinfo

import android.content.Context
import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.util.LinkedHashMap

class HiInfo(val context: Context, fileName: String) {
    private val hiInfoDataHashtable = LinkedHashMap<String, HiInfoData>()
    init {
        try {
            val mapper = ObjectMapper()
            // Jackson's parse errors extend IOException, so malformed JSON also ends in the catch
            // below.
            val list = mapper.readValue<Array<HiInfoData>>(context.assets.open(fileName), Array<HiInfoData>::class.java)
            for (l in list) {
                // Entries with a null type are dropped; a repeated type overwrites the earlier
                // entry.
                if (l.type != null) {
                    hiInfoDataHashtable.put(l.type, l)
                }
            }
            Log.d(TAG, "Added " + hiInfoDataHashtable.size + " elements to hiInfoDataHashtable.")
        } catch (e: IOException) {
            Log.e(TAG, "Error decoding json format for HiInfoDataArray: " + e.message)
        }
    }

    fun getHiInfoData(hiType: String, privateLabel: Int): HiInfoData? {
        return hiInfoDataHashtable[hiType + "-" + privateLabel]
    }

    fun isWhiteListed(hiType: String, privateLabel: Int): Boolean {
        val hiInfoData = hiInfoDataHashtable[hiType + "-" + privateLabel]
        return hiInfoData != null
    }

    fun isLoco2Supported(hiType: String, privateLabel: Int): Boolean {
        val hiInfoData = hiInfoDataHashtable[hiType + "-" + privateLabel]
        return hiInfoData != null && hiInfoData.loco2
    }

    fun isFittingSortwareDistributionSupported(hiType: String, privateLabel: Int, distributor: String): Boolean {
        val hiInfoData = hiInfoDataHashtable[hiType + "-" + privateLabel]
        // The distributor match ignores case but not spaces: with "a, b" stored, "b" fails because
        // the split part is " b".
        return hiInfoData != null && hiInfoData.fittingsoftwaredistributor != null
                && hiInfoData.fittingsoftwaredistributor.toLowerCase().split(",").contains(distributor.toLowerCase())
    }

    companion object {
        private val TAG = HiInfo::class.java.simpleName
    }

}
