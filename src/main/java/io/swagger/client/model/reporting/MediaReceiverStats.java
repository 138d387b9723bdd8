/*
 * Holds one set of receive-side media counters as a mutable bean that Gson maps to and from JSON
 * objects, using the keys given in each SerializedName. Every field starts as null, so a key
 * missing from the JSON leaves its field null and callers must check before unboxing. equals,
 * hashCode and toString all walk the same sixteen fields in the same order, which keeps equal
 * objects hashing alike; a field added later has to be added to all three. MediaStreamStats embeds
 * an instance and relies on these methods for its own comparison and text.
 */
package io.swagger.client.model.reporting;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The empty description only attaches Swagger documentation metadata; it changes neither the Gson
 * mapping nor the behaviour of any method here.
 */
@ApiModel(description = "")
public class MediaReceiverStats {
  
  /**
   * The annotation string, not the Java name, is the JSON key, so renaming the field leaves the
   * wire format unchanged, while editing the string changes which key is read and written.
   */
  @SerializedName("bytesReceived")
  private Long bytesReceived = null;

  /**
   * The only floating-point field; equals compares it with Double.equals, so two NaN values count
   * as equal while 0.0 and -0.0 do not.
   */
  @SerializedName("bytesReceivedPerSec")
  private Double bytesReceivedPerSec = null;

  @SerializedName("totalBytesReceived")
  private Long totalBytesReceived = null;

  /**
   * Declared as Integer while every other count is Long, so this field cannot hold a value beyond
   * the int range.
   */
  @SerializedName("jitter")
  private Integer jitter = null;

  @SerializedName("packetsDiscarded")
  private Long packetsDiscarded = null;

  @SerializedName("totalPacketsDiscarded")
  private Long totalPacketsDiscarded = null;

  @SerializedName("packetsLost")
  private Long packetsLost = null;

  @SerializedName("totalPacketsLost")
  private Long totalPacketsLost = null;

  @SerializedName("packetsReceived")
  private Long packetsReceived = null;

  @SerializedName("totalPacketsReceived")
  private Long totalPacketsReceived = null;

  @SerializedName("firCount")
  private Long firCount = null;

  @SerializedName("totalFirCount")
  private Long totalFirCount = null;

  @SerializedName("nackCount")
  private Long nackCount = null;

  @SerializedName("totalNackCount")
  private Long totalNackCount = null;

  @SerializedName("pliCount")
  private Long pliCount = null;

  @SerializedName("totalPliCount")
  private Long totalPliCount = null;

  @ApiModelProperty(value = "")
  public Long getBytesReceived() {
    // Returns the boxed value as stored; when the key was absent this is null, and assigning it to
    // a primitive long throws NullPointerException.
    return bytesReceived;
  }
  public void setBytesReceived(Long bytesReceived) {
    // No validation: null, negative or any other value is stored as given, and later equals,
    // hashCode and toString calls see it at once.
    this.bytesReceived = bytesReceived;
  }

  @ApiModelProperty(value = "")
  public Double getBytesReceivedPerSec() {
    return bytesReceivedPerSec;
  }
  public void setBytesReceivedPerSec(Double bytesReceivedPerSec) {
    this.bytesReceivedPerSec = bytesReceivedPerSec;
  }

  @ApiModelProperty(value = "")
  public Long getTotalBytesReceived() {
    return totalBytesReceived;
  }
  public void setTotalBytesReceived(Long totalBytesReceived) {
    this.totalBytesReceived = totalBytesReceived;
  }

  @ApiModelProperty(value = "")
  public Integer getJitter() {
    // Returns the boxed Integer as stored, null if never set, so unboxing needs the same null
    // check as the Long getters.
    return jitter;
  }
  public void setJitter(Integer jitter) {
    this.jitter = jitter;
  }

  @ApiModelProperty(value = "")
  public Long getPacketsDiscarded() {
    return packetsDiscarded;
  }
  public void setPacketsDiscarded(Long packetsDiscarded) {
    this.packetsDiscarded = packetsDiscarded;
  }

  @ApiModelProperty(value = "")
  public Long getTotalPacketsDiscarded() {
    return totalPacketsDiscarded;
  }
  public void setTotalPacketsDiscarded(Long totalPacketsDiscarded) {
    this.totalPacketsDiscarded = totalPacketsDiscarded;
  }

  @ApiModelProperty(value = "")
  public Long getPacketsLost() {
    return packetsLost;
  }
  public void setPacketsLost(Long packetsLost) {
    this.packetsLost = packetsLost;
  }

  @ApiModelProperty(value = "")
  public Long getTotalPacketsLost() {
    return totalPacketsLost;
  }
  public void setTotalPacketsLost(Long totalPacketsLost) {
    this.totalPacketsLost = totalPacketsLost;
  }

  @ApiModelProperty(value = "")
  public Long getPacketsReceived() {
    return packetsReceived;
  }
  public void setPacketsReceived(Long packetsReceived) {
    this.packetsReceived = packetsReceived;
  }

  @ApiModelProperty(value = "")
  public Long getTotalPacketsReceived() {
    return totalPacketsReceived;
  }
  public void setTotalPacketsReceived(Long totalPacketsReceived) {
    this.totalPacketsReceived = totalPacketsReceived;
  }

  @ApiModelProperty(value = "")
  public Long getFirCount() {
    return firCount;
  }
  public void setFirCount(Long firCount) {
    this.firCount = firCount;
  }

  @ApiModelProperty(value = "")
  public Long getTotalFirCount() {
    return totalFirCount;
  }
  public void setTotalFirCount(Long totalFirCount) {
    this.totalFirCount = totalFirCount;
  }

  @ApiModelProperty(value = "")
  public Long getNackCount() {
    return nackCount;
  }
  public void setNackCount(Long nackCount) {
    this.nackCount = nackCount;
  }

  @ApiModelProperty(value = "")
  public Long getTotalNackCount() {
    return totalNackCount;
  }
  public void setTotalNackCount(Long totalNackCount) {
    this.totalNackCount = totalNackCount;
  }

  @ApiModelProperty(value = "")
  public Long getPliCount() {
    return pliCount;
  }
  public void setPliCount(Long pliCount) {
    this.pliCount = pliCount;
  }

  @ApiModelProperty(value = "")
  public Long getTotalPliCount() {
    return totalPliCount;
  }
  public void setTotalPliCount(Long totalPliCount) {
    this.totalPliCount = totalPliCount;
  }


  /**
   * The hash value follows the current field values, so an instance used as a HashMap key or
   * HashSet element must not be changed through its setters while it is stored there.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means an instance of a subclass is never
    // equal to a plain MediaReceiverStats, even with matching fields, which keeps equals
    // symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MediaReceiverStats mediaReceiverStats = (MediaReceiverStats) o;
    // Each term is null-safe: two nulls match, a null against a value does not, and otherwise the
    // wrapper's equals decides; the && chain stops at the first field that differs.
    return (this.bytesReceived == null ? mediaReceiverStats.bytesReceived == null : this.bytesReceived.equals(mediaReceiverStats.bytesReceived)) &&
        (this.bytesReceivedPerSec == null ? mediaReceiverStats.bytesReceivedPerSec == null : this.bytesReceivedPerSec.equals(mediaReceiverStats.bytesReceivedPerSec)) &&
        (this.totalBytesReceived == null ? mediaReceiverStats.totalBytesReceived == null : this.totalBytesReceived.equals(mediaReceiverStats.totalBytesReceived)) &&
        (this.jitter == null ? mediaReceiverStats.jitter == null : this.jitter.equals(mediaReceiverStats.jitter)) &&
        (this.packetsDiscarded == null ? mediaReceiverStats.packetsDiscarded == null : this.packetsDiscarded.equals(mediaReceiverStats.packetsDiscarded)) &&
        (this.totalPacketsDiscarded == null ? mediaReceiverStats.totalPacketsDiscarded == null : this.totalPacketsDiscarded.equals(mediaReceiverStats.totalPacketsDiscarded)) &&
        (this.packetsLost == null ? mediaReceiverStats.packetsLost == null : this.packetsLost.equals(mediaReceiverStats.packetsLost)) &&
        (this.totalPacketsLost == null ? mediaReceiverStats.totalPacketsLost == null : this.totalPacketsLost.equals(mediaReceiverStats.totalPacketsLost)) &&
        (this.packetsReceived == null ? mediaReceiverStats.packetsReceived == null : this.packetsReceived.equals(mediaReceiverStats.packetsReceived)) &&
        (this.totalPacketsReceived == null ? mediaReceiverStats.totalPacketsReceived == null : this.totalPacketsReceived.equals(mediaReceiverStats.totalPacketsReceived)) &&
        (this.firCount == null ? mediaReceiverStats.firCount == null : this.firCount.equals(mediaReceiverStats.firCount)) &&
        (this.totalFirCount == null ? mediaReceiverStats.totalFirCount == null : this.totalFirCount.equals(mediaReceiverStats.totalFirCount)) &&
        (this.nackCount == null ? mediaReceiverStats.nackCount == null : this.nackCount.equals(mediaReceiverStats.nackCount)) &&
        (this.totalNackCount == null ? mediaReceiverStats.totalNackCount == null : this.totalNackCount.equals(mediaReceiverStats.totalNackCount)) &&
        (this.pliCount == null ? mediaReceiverStats.pliCount == null : this.pliCount.equals(mediaReceiverStats.pliCount)) &&
        (this.totalPliCount == null ? mediaReceiverStats.totalPliCount == null : this.totalPliCount.equals(mediaReceiverStats.totalPliCount));
  }

  @Override
  public int hashCode() {
    // Seed 17 and multiplier 31 fold the sixteen fields in declaration order; for example, with
    // only bytesReceived set to 5 (Long.hashCode 5), the first step gives 31*17+5 = 532 and each
    // later null field multiplies by 31 and adds 0.
    int result = 17;
    // A null field contributes 0, the same as a field whose own hash is 0, so such pairs hash
    // alike but still compare unequal in equals; int multiplication wraps around on overflow
    // without error.
    result = 31 * result + (this.bytesReceived == null ? 0: this.bytesReceived.hashCode());
    result = 31 * result + (this.bytesReceivedPerSec == null ? 0: this.bytesReceivedPerSec.hashCode());
    result = 31 * result + (this.totalBytesReceived == null ? 0: this.totalBytesReceived.hashCode());
    result = 31 * result + (this.jitter == null ? 0: this.jitter.hashCode());
    result = 31 * result + (this.packetsDiscarded == null ? 0: this.packetsDiscarded.hashCode());
    result = 31 * result + (this.totalPacketsDiscarded == null ? 0: this.totalPacketsDiscarded.hashCode());
    result = 31 * result + (this.packetsLost == null ? 0: this.packetsLost.hashCode());
    result = 31 * result + (this.totalPacketsLost == null ? 0: this.totalPacketsLost.hashCode());
    result = 31 * result + (this.packetsReceived == null ? 0: this.packetsReceived.hashCode());
    result = 31 * result + (this.totalPacketsReceived == null ? 0: this.totalPacketsReceived.hashCode());
    result = 31 * result + (this.firCount == null ? 0: this.firCount.hashCode());
    result = 31 * result + (this.totalFirCount == null ? 0: this.totalFirCount.hashCode());
    result = 31 * result + (this.nackCount == null ? 0: this.nackCount.hashCode());
    result = 31 * result + (this.totalNackCount == null ? 0: this.totalNackCount.hashCode());
    result = 31 * result + (this.pliCount == null ? 0: this.pliCount.hashCode());
    result = 31 * result + (this.totalPliCount == null ? 0: this.totalPliCount.hashCode());
    // Uses exactly the fields equals compares, so objects that are equal always return the same
    // value.
    return result;
  }

  /**
   * Builds a multi-line dump with one two-space-indented "name: value" line per field;
   * StringBuilder.append(Object) writes a null field as the text null.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // The header is a fixed string, so a subclass would still print MediaReceiverStats here.
    sb.append("class MediaReceiverStats {\n");
    
    sb.append("  bytesReceived: ").append(bytesReceived).append("\n");
    sb.append("  bytesReceivedPerSec: ").append(bytesReceivedPerSec).append("\n");
    sb.append("  totalBytesReceived: ").append(totalBytesReceived).append("\n");
    sb.append("  jitter: ").append(jitter).append("\n");
    sb.append("  packetsDiscarded: ").append(packetsDiscarded).append("\n");
    sb.append("  totalPacketsDiscarded: ").append(totalPacketsDiscarded).append("\n");
    sb.append("  packetsLost: ").append(packetsLost).append("\n");
    sb.append("  totalPacketsLost: ").append(totalPacketsLost).append("\n");
    sb.append("  packetsReceived: ").append(packetsReceived).append("\n");
    sb.append("  totalPacketsReceived: ").append(totalPacketsReceived).append("\n");
    sb.append("  firCount: ").append(firCount).append("\n");
    sb.append("  totalFirCount: ").append(totalFirCount).append("\n");
    sb.append("  nackCount: ").append(nackCount).append("\n");
    sb.append("  totalNackCount: ").append(totalNackCount).append("\n");
    sb.append("  pliCount: ").append(pliCount).append("\n");
    sb.append("  totalPliCount: ").append(totalPliCount).append("\n");
    // The trailing newline after the closing brace is also present when MediaStreamStats embeds
    // this text in its own output.
    sb.append("}\n");
    return sb.toString();
  }
}
