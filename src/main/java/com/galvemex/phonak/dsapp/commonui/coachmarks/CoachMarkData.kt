/*
 * Holds one coach-mark page as three resource ids (title, text, image) and builds a list of them
 * from three parallel array resources. Entries are matched by index, so element i of each array
 * forms page i. The class is Serializable so it can travel in a Bundle, and toArrayList flattens
 * it in the same order that the Triple constructor reads back.
 */
package com.galvemex.phonak.dsapp.commonui.coachmarks

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.ArrayRes
import java.io.Serializable

data class CoachMarkData(val title: Int, val text: Int, val imageId: Int) : Serializable {
    constructor(values: Triple<Int, Int, Int>) : this(values.first, values.second, values.third)

    /**
     * Order is title, text, imageId; a list of these can be rebuilt by taking three ints at a
     * time.
     */
    fun toArrayList(): ArrayList<Int> = arrayListOf(title, text, imageId)
}

/**
 * parse a set of [TypedArray], into a list of [CoachMarkData]. All the arrays need to have the same size.
 */
fun coachMarkDataFromArrayResource(
    context: Context?,
    @ArrayRes titlesArrayResourceId: Int,
    @ArrayRes textsArrayResourceId: Int,
    @ArrayRes imagesArrayResourceId: Int,
): List<CoachMarkData> {
    val result = mutableListOf<CoachMarkData>()
    // A null context gives an empty list rather than an error.
    if (context != null) {
        val titles = context.resources.obtainTypedArray(titlesArrayResourceId)
        val texts = context.resources.obtainTypedArray(textsArrayResourceId)
        val images = context.resources.obtainTypedArray(imagesArrayResourceId)
        // Formats an array's resource name with its length, e.g. "package:array/titles(3)", used
        // only in the size-mismatch message.
        fun TypedArray.nameOf(@ArrayRes id: Int) = "${context.resources.getResourceName(id)}(${length()})"
        // Throws IllegalArgumentException when any length differs, e.g. 3 titles, 3 texts and 2
        // images.
        require(titles.length() == texts.length() && titles.length() == images.length()) {
            "All the typed arrays(${titles.nameOf(titlesArrayResourceId)}, ${texts.nameOf(
                textsArrayResourceId)}, ${images.nameOf(imagesArrayResourceId)}) need to have the same size."
        }
        (0 until titles.length()).forEach {
            // getResourceId returns 0 for an entry that is not a resource reference, so that field
            // of the page holds 0.
            result.add(
                CoachMarkData(
                    titles.getResourceId(it, 0),
                    texts.getResourceId(it, 0),
                    images.getResourceId(it, 0)
                )
            )
        }
        // TypedArrays must be recycled once read, which is done only after the loop has read all
        // three.
        titles.recycle()
        texts.recycle()
        images.recycle()
    }
    return result
}
