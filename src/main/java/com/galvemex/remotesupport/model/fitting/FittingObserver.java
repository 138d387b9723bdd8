/*
 * Receives the fitting link's general state once through initializeFittingState, which answers
 * with a boolean, and then each change with an error.
 */
package com.galvemex.remotesupport.model.fitting;

import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.error.RemoteSupportError;

/**
 * Observer of Fitting, the care professional's fitting link.
 */
public interface FittingObserver {

    boolean initializeFittingState(GeneralState generalState);

    void didChangeFittingState(GeneralState generalState, RemoteSupportError error);
}
