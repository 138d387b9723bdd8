/*
 * Holds one queued upload: the serialized report JSON, the content type version, and the category
 * and action used to build its payload-type header. getPayloadType picks a schema version by
 * action and formats category, action value and version into one string.
 */
package com.galvemex.distancesupport.manager.upload;

import com.galvemex.distancesupport.manager.upload.eventreport.Action;
import com.galvemex.distancesupport.manager.upload.eventreport.Category;

public class InternalEvent {

  private static final String PAYLOAD_SCHEMA_VERSION = "1.0.0";
  private static final String PAYLOAD_SCHEMA_VERSION_REMOTE_CONTROL = "1.0.0";
  private static final String PAYLOAD_SCHEMA_VERSION_HI_STATE = "1.0.1";
  private static final String PAYLOAD_SCHEMA_VERSION_WEARING_TIME = "1.1.0";
  private static final String PAYLOAD_SCHEMA_VERSION_ACTIVITY_LOG = "1.0.1";

  private String jsonString;

  /**
   * Version appended to the request content type, kept apart from the payload schema versions
   * above.
   */
  private String contentTypeVersion;
  private Action action;
  private Category category;
  private String payloadType;

  public InternalEvent(String json, String contentTypeVersion, Category category, Action action) {
    this.jsonString = json;
    this.contentTypeVersion = contentTypeVersion;
    this.category = category;
    this.action = action;
  }

  public String getJsonString() {
    return jsonString;
  }

  public String getContentTypeVersion() {
    return contentTypeVersion;
  }

  public Action getAction() {
    return action;
  }


  /**
   * REMOTE_CONTROL, and any action without a case, keeps the default schema version. Example:
   * action STATE gives the category's string form, a dot, the action's toValue(), then ";
   * version=1.0.1".
   */
  public String getPayloadType() {
    String version = PAYLOAD_SCHEMA_VERSION;
    switch (action) {
      case REMOTE_CONTROL:
        // version 1.0.0
        break;
      case STATE:
        // version 1.0.1
        version = PAYLOAD_SCHEMA_VERSION_HI_STATE;
        break;
      case WEARING_TIME:
        // version 1.1.0
        version = PAYLOAD_SCHEMA_VERSION_WEARING_TIME;
        break;
      case ACTIVITY_LOG:
        // version 1.0.1
        version = PAYLOAD_SCHEMA_VERSION_ACTIVITY_LOG;
        break;
    }
    String payloadType =
            String.format("%1$s.%2$s; version=%3$s", category, action.toValue(), version);
    return payloadType;
  }
}
