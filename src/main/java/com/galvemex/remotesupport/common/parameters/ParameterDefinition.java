/*
 * Holds shared string constants used as parameter keys and values for signaling, presence,
 * notifications and account sign-in; the class has no state or methods. Because they are public
 * static final strings, Java inlines them into callers at compile time, so changing a value only
 * takes effect once every user is recompiled.
 */
package com.galvemex.remotesupport.common.parameters;

public class ParameterDefinition {
  // signaling

  public final static String DSM_PARAM_PRESENCE_INSTANCE_ID_KEY = "DSM_PARAM_PRESENCE_INSTANCE_ID_KEY";

  /**
   * The stored text drops the _KEY suffix of the constant's name, so any code matching raw text
   * must use PAIRING_ERROR.
   */
  public final static String PAIRING_ERROR_KEY = "PAIRING_ERROR";

  public final static String PRESENCE_INFO_FIRST_NAME = "PRESENCE_INFO_FIRST_NAME";
  public final static String PRESENCE_INFO_LAST_NAME = "PRESENCE_INFO_LAST_NAME";
  public final static String PRESENCE_INFO_IMAGE_URL = "PRESENCE_INFO_IMAGE_URL";
  public final static String PRESENCE_INFO_SESSION_ID = "PRESENCE_INFO_SESSION_ID";
  public final static String PRESENCE_INFO_IS_ANONYMOUS = "PRESENCE_INFO_IS_ANONYMOUS";

  /**
   * These two are values rather than key names, and their case differs (WIFI upper case, unknown
   * lower case), which matters to any exact string comparison.
   */
  public final static String REACHABILITY_NETWORK_TECHNOLOGY_WIFI = "WIFI";
  public final static String REACHABILITY_NETWORK_TECHNOLOGY_UNKNOWN = "unknown";

  // notification

  public final static String NOTIFICATION_WEBRTC_CONNECTION_P2P = "NOTIFICATION_WEBRTC_CONNECTION_P2P";
  public final static String NOTIFICATION_WEBRTC_CONNECTION_RELAYED = "NOTIFICATION_WEBRTC_CONNECTION_RELAYED";

  // b2c
  public static final String DSM_PARAM_AUTHENTICATION_B2C_USERNAME_KEY = "DSM_PARAM_AUTHENTICATION_B2C_USERNAME";
  /**
   * Like the username key above, these values omit the constant's _KEY suffix.
   */
  public static final String DSM_PARAM_AUTHENTICATION_B2C_PASSWORD_KEY = "DSM_PARAM_AUTHENTICATION_B2C_PASSWORD";
  public static final String DSM_PARAM_AUTHENTICATION_B2C_TO_ACCEPT_PRIVACY_VERSION_KEY = "DSM_PARAM_AUTHENTICATION_B2C_TO_ACCEPT_PRIVACY_VERSION";
  public static final String DSM_PARAM_AUTHENTICATION_B2C_IS_ACCEPTED_PRIVACY_VERSION_KEY = "DSM_PARAM_AUTHENTICATION_B2C_IS_ACCEPTED_PRIVACY_VERSION";

  // signaling
  public static final String DSM_PARAM_ESOL_SIGNALING_URL_KEY = "ESOL_SIGNALING_URL";
  /**
   * Like the signaling URL key above, these values drop both the DSM_PARAM_ prefix and the _KEY
   * suffix of their constant names.
   */
  public static final String DSM_PARAM_ESOL_SIGNALING_SESSION_ID_PREFIX_KEY = "ESOL_SIGNALING_SESSION_ID_PREFIX";
  public static final String DSM_PARAM_ESOL_SIGNALING_RID_SESSION_ID_PREFIX_KEY = "ESOL_SIGNALING_RID_SESSION_ID_PREFIX";
  public static final String DSM_PARAM_ESOL_SIGNALING_CHANNEL_NAME_PREFIX_KEY = "ESOL_SIGNALING_CHANNEL_NAME_PREFIX";
  public static final String DSM_PARAM_ESOL_SIGNALING_RID_CHANNEL_NAME_PREFIX_KEY = "ESOL_SIGNALING_RID_CHANNEL_NAME_PREFIX";
}
