/*
 * Jackson bean with two strings mapped to the keys HiType and ImageVersion in both directions;
 * either stays null when its key is absent.
 */
package com.galvemex.distancesupport.manager.upload.eventreport;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HiVersion {

    private String hiType;
    private String imageVersion;

    @JsonProperty("HiType")
    public String getHiType() {
        return hiType;
    }

    @JsonProperty("HiType")
    public void setHiType(String hiType) {
        this.hiType = hiType;
    }

    @JsonProperty("ImageVersion")
    public String getImageVersion() {
        return imageVersion;
    }

    @JsonProperty("ImageVersion")
    public void setImageVersion(String imageVersion) {
        this.imageVersion = imageVersion;
    }

}
