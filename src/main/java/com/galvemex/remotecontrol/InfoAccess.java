package com.galvemex.remotecontrol;

/** Access to the info items of the product database. */
public interface InfoAccess {
    String getInfoItemXml(String productKey, String productVersion, String itemKey);
}
