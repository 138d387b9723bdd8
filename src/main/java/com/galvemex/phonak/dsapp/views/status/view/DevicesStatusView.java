package com.galvemex.phonak.dsapp.views.status.view;

import java.util.List;

/**
 * Shows one entry per hearing aid, by serial number, left first.
 */
public interface DevicesStatusView {
    void setDevices(List<String> devices);
}
