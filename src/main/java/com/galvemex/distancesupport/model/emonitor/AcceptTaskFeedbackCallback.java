/*
 * Reports that accepting task feedback finished, carrying only its error.
 */
package com.galvemex.distancesupport.model.emonitor;

import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface AcceptTaskFeedbackCallback extends EMonitorCallback {

    void acceptTaskFeedbackCompleted(MyPhonakError error);
}
