/*
 * Jackson bean for one HiInfo entry, filled through its setters; a missing boolean stays false and
 * a missing string stays null, and unknown keys are skipped rather than failing the read.
 */
package com.galvemex.remotesupport.model.hiinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the HiInfo asset: a hearing-device type ("hiType-privateLabel") with its display
 * name, image and capabilities.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HiInfoData {

    private String type;
    private String name;
    private String image;
    private boolean rechargeable;
    /**
     * Jackson derives the key from the accessor name, so the input key must be
     * "bluetoothcallenabled"; with default case-sensitive matching, a key such as
     * "bluetoothCallEnabled" counts as unknown, is skipped, and leaves false.
     */
    private boolean bluetoothcallenabled;
    private boolean tapcontrolenabled;
    private boolean loco2;
    private String fittingsoftwaredistributor;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Boolean getters use the get prefix; Jackson accepts that as well as is, so this still maps
     * to the key "rechargeable".
     */
    public boolean getRechargeable() {
        return rechargeable;
    }

    public void setRechargeable(boolean rechargeable) {
        this.rechargeable = rechargeable;
    }

    public boolean getBluetoothcallenabled() {
        return bluetoothcallenabled;
    }

    public void setBluetoothcallenabled(boolean bluetoothcallenabled) {
        this.bluetoothcallenabled = bluetoothcallenabled;
    }

    public boolean getTapcontrolenabled() {
        return tapcontrolenabled;
    }

    public void setTapcontrolenabled(boolean tapcontrolenabled) {
        this.tapcontrolenabled = tapcontrolenabled;
    }

    public boolean getLoco2() {
        return loco2;
    }

    public void setLoco2(boolean loco2) {
        this.loco2 = loco2;
    }

    public String getFittingsoftwaredistributor() {
        return fittingsoftwaredistributor;
    }

    public void setFittingsoftwaredistributor(String fittingsoftwaredistributor) {
        this.fittingsoftwaredistributor = fittingsoftwaredistributor;
    }
}
