/*
 * One rating option: its text, its kind and whether it is selected.
 */
package com.galvemex.phonak.dsapp.views.hearinggoals

import com.galvemex.distancesupport.common.dto.RatingKind

data class RatingEntry(val text: String, var isSelected: Boolean, val ratingKind: RatingKind)
