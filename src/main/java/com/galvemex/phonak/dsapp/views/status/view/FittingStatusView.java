package com.galvemex.phonak.dsapp.views.status.view;

import com.galvemex.remotesupport.common.dto.GeneralStatus;

/**
 * Shows the state of the fitting.
 */
public interface FittingStatusView {
    void setState(GeneralStatus.GeneralState state);
}
