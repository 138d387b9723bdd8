package com.galvemex.phonak.dsapp.views.status.view;

import com.galvemex.remotesupport.common.dto.GeneralStatus;

/**
 * Shows the state of the session and its error text.
 */
public interface SessionStatusView {
    void setState(GeneralStatus.GeneralState state, String error);
}
