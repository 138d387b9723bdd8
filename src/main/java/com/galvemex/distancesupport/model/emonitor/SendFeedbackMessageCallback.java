/*
 * Reports that sending a feedback message finished, carrying only its error.
 */
package com.galvemex.distancesupport.model.emonitor;

import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface SendFeedbackMessageCallback extends EMonitorCallback {

    void sendFeedbackMessageCompleted(MyPhonakError error);
}
