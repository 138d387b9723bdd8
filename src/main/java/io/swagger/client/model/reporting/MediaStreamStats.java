/*
 * Pairs one receive-side and one send-side statistics object for a media stream, mapped by Gson
 * under the keys receiverStats and senderStats; either side is null when its key is absent. equals
 * and hashCode delegate to the nested objects, so comparison is by content across all of their
 * fields.
 */
package io.swagger.client.model.reporting;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class MediaStreamStats {
  
  @SerializedName("receiverStats")
  private MediaReceiverStats receiverStats = null;

  @SerializedName("senderStats")
  private MediaSenderStats senderStats = null;

  @ApiModelProperty(value = "")
  public MediaReceiverStats getReceiverStats() {
    return receiverStats;
  }
  public void setReceiverStats(MediaReceiverStats receiverStats) {
    this.receiverStats = receiverStats;
  }

  @ApiModelProperty(value = "")
  public MediaSenderStats getSenderStats() {
    return senderStats;
  }
  public void setSenderStats(MediaSenderStats senderStats) {
    this.senderStats = senderStats;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MediaStreamStats mediaStreamStats = (MediaStreamStats) o;
    // Equality is deep: it calls the nested classes' equals, which compare each of their counters.
    return (this.receiverStats == null ? mediaStreamStats.receiverStats == null : this.receiverStats.equals(mediaStreamStats.receiverStats)) &&
        (this.senderStats == null ? mediaStreamStats.senderStats == null : this.senderStats.equals(mediaStreamStats.senderStats));
  }

  @Override
  public int hashCode() {
    // With both sides null the result is 31*17 = 527, then 527*31 = 16337.
    int result = 17;
    result = 31 * result + (this.receiverStats == null ? 0: this.receiverStats.hashCode());
    result = 31 * result + (this.senderStats == null ? 0: this.senderStats.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class MediaStreamStats {\n");
    
    // Appending a nested object calls its toString, so its multi-line text is inserted after the
    // label without added indentation.
    sb.append("  receiverStats: ").append(receiverStats).append("\n");
    sb.append("  senderStats: ").append(senderStats).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
