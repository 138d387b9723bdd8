/*
 * Holds send-side media counters plus a round-trip figure as a mutable Gson-mapped bean whose
 * fields all default to null, so absent JSON keys stay null. equals, hashCode and toString cover
 * the same six fields in declaration order; a new field must be added to each of them so that
 * equal objects keep hashing alike. MediaStreamStats holds one instance next to a
 * MediaReceiverStats.
 */
package io.swagger.client.model.reporting;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class MediaSenderStats {
  
  @SerializedName("bytesSent")
  private Long bytesSent = null;

  /**
   * Double field compared with Double.equals, so NaN equals NaN but 0.0 and -0.0 differ.
   */
  @SerializedName("bytesSentPerSec")
  private Double bytesSentPerSec = null;

  @SerializedName("totalBytesSent")
  private Long totalBytesSent = null;

  @SerializedName("packetsSent")
  private Long packetsSent = null;

  @SerializedName("totalPacketsSent")
  private Long totalPacketsSent = null;

  /**
   * Integer rather than Long, so values outside the int range cannot be held.
   */
  @SerializedName("roundTripTime")
  private Integer roundTripTime = null;

  @ApiModelProperty(value = "")
  public Long getBytesSent() {
    // Null when the key was absent; unboxing to long then throws NullPointerException.
    return bytesSent;
  }
  public void setBytesSent(Long bytesSent) {
    // Stores any value, null included, without checks.
    this.bytesSent = bytesSent;
  }

  @ApiModelProperty(value = "")
  public Double getBytesSentPerSec() {
    return bytesSentPerSec;
  }
  public void setBytesSentPerSec(Double bytesSentPerSec) {
    this.bytesSentPerSec = bytesSentPerSec;
  }

  @ApiModelProperty(value = "")
  public Long getTotalBytesSent() {
    return totalBytesSent;
  }
  public void setTotalBytesSent(Long totalBytesSent) {
    this.totalBytesSent = totalBytesSent;
  }

  @ApiModelProperty(value = "")
  public Long getPacketsSent() {
    return packetsSent;
  }
  public void setPacketsSent(Long packetsSent) {
    this.packetsSent = packetsSent;
  }

  @ApiModelProperty(value = "")
  public Long getTotalPacketsSent() {
    return totalPacketsSent;
  }
  public void setTotalPacketsSent(Long totalPacketsSent) {
    this.totalPacketsSent = totalPacketsSent;
  }

  @ApiModelProperty(value = "")
  public Integer getRoundTripTime() {
    return roundTripTime;
  }
  public void setRoundTripTime(Integer roundTripTime) {
    this.roundTripTime = roundTripTime;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof keeps subclass instances unequal, so equals stays symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MediaSenderStats mediaSenderStats = (MediaSenderStats) o;
    // Null-safe per field: two nulls match, one null does not, otherwise the wrapper's equals
    // decides.
    return (this.bytesSent == null ? mediaSenderStats.bytesSent == null : this.bytesSent.equals(mediaSenderStats.bytesSent)) &&
        (this.bytesSentPerSec == null ? mediaSenderStats.bytesSentPerSec == null : this.bytesSentPerSec.equals(mediaSenderStats.bytesSentPerSec)) &&
        (this.totalBytesSent == null ? mediaSenderStats.totalBytesSent == null : this.totalBytesSent.equals(mediaSenderStats.totalBytesSent)) &&
        (this.packetsSent == null ? mediaSenderStats.packetsSent == null : this.packetsSent.equals(mediaSenderStats.packetsSent)) &&
        (this.totalPacketsSent == null ? mediaSenderStats.totalPacketsSent == null : this.totalPacketsSent.equals(mediaSenderStats.totalPacketsSent)) &&
        (this.roundTripTime == null ? mediaSenderStats.roundTripTime == null : this.roundTripTime.equals(mediaSenderStats.roundTripTime));
  }

  @Override
  public int hashCode() {
    // With all six fields null the steps give 527, 16337, 506447, 15699857, 486695567 and then
    // 15087562577, which wraps in int arithmetic to -2092306607.
    int result = 17;
    result = 31 * result + (this.bytesSent == null ? 0: this.bytesSent.hashCode());
    result = 31 * result + (this.bytesSentPerSec == null ? 0: this.bytesSentPerSec.hashCode());
    result = 31 * result + (this.totalBytesSent == null ? 0: this.totalBytesSent.hashCode());
    result = 31 * result + (this.packetsSent == null ? 0: this.packetsSent.hashCode());
    result = 31 * result + (this.totalPacketsSent == null ? 0: this.totalPacketsSent.hashCode());
    result = 31 * result + (this.roundTripTime == null ? 0: this.roundTripTime.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // Nulls print as the text null; each field gets its own indented line.
    sb.append("class MediaSenderStats {\n");
    
    sb.append("  bytesSent: ").append(bytesSent).append("\n");
    sb.append("  bytesSentPerSec: ").append(bytesSentPerSec).append("\n");
    sb.append("  totalBytesSent: ").append(totalBytesSent).append("\n");
    sb.append("  packetsSent: ").append(packetsSent).append("\n");
    sb.append("  totalPacketsSent: ").append(totalPacketsSent).append("\n");
    sb.append("  roundTripTime: ").append(roundTripTime).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
