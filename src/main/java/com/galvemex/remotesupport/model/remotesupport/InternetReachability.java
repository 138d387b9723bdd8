package com.galvemex.remotesupport.model.remotesupport;

/**
 * How the internet is reached.
 */
public enum InternetReachability {
    Undefined,
    Interrupted,
    ViaWWAN,
    ViaWiFi
}
