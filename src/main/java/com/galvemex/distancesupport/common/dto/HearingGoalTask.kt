/*
 * Holds one goal task decoded by Gson, which fills each property from the JSON key in its
 * SerializedName annotation; the task nests Question records, which nest Rating records.
 */
package com.galvemex.distancesupport.common.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class HearingGoalTask(
    @SerializedName("ExplorationPeriodId") val explorationPeriodId: String,
    @SerializedName("GoalTag") val goalTag: String,
    @SerializedName("GoalText") val goalText: String,
    @SerializedName("Id") val id: String,
    @SerializedName("ImageUrl") val imageUrl: String,
    @SerializedName("Questions") val questions: List<Question>,
    @SerializedName("RelationshipId") val relationshipId: String,
    @SerializedName("Status") val status: Int,
    @SerializedName("StatusUpdatedAt") val statusUpdatedAt: Any,
    @SerializedName("Tag") val tag: String,
    @SerializedName("TaskText") val taskText: String,
    @SerializedName("HcpFirstName") val hcpFirstName: String,
    @SerializedName("HcpLastName") val hcpLastName: String,
    @SerializedName("CreatedAt") val createdAt: Date,
) : Serializable
