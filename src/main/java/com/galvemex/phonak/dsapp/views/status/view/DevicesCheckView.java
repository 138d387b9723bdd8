package com.galvemex.phonak.dsapp.views.status.view;

/**
 * Shown while the hearing aids are checked.
 */
public interface DevicesCheckView {
    void setHidden(boolean hidden);
}
