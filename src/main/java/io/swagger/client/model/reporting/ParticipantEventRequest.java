/*
 * Carries a participant's session ID as a one-field bean that Gson maps under the key sessionId;
 * equals, hashCode and toString depend only on that value.
 */
package io.swagger.client.model.reporting;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class ParticipantEventRequest {
  
  @SerializedName("sessionId")
  private String sessionId = null;

  /**
   * Session ID of the participant
   **/
  @ApiModelProperty(required = true, value = "")
  public String getSessionId() {
    return sessionId;
  }
  /**
   * The required flag on the getter is only documentation metadata; this setter stores null as
   * given.
   */
  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ParticipantEventRequest participantEventRequest = (ParticipantEventRequest) o;
    return (this.sessionId == null ? participantEventRequest.sessionId == null : this.sessionId.equals(participantEventRequest.sessionId));
  }

  @Override
  public int hashCode() {
    // With a null sessionId the result is 31*17+0 = 527; otherwise String.hashCode is added, so
    // equal IDs give equal hashes.
    int result = 17;
    result = 31 * result + (this.sessionId == null ? 0: this.sessionId.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ParticipantEventRequest {\n");
    
    sb.append("  sessionId: ").append(sessionId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
