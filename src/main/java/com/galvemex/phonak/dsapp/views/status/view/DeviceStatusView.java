package com.galvemex.phonak.dsapp.views.status.view;

import android.content.res.Resources;

import com.galvemex.remotesupport.model.device.Device;

/**
 * Shows the name and connection state of one hearing aid.
 */
public interface DeviceStatusView {
    Resources getResources();

    void setName(String name);

    void setState(Device.State state);
}
