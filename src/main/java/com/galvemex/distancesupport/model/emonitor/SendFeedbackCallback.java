/*
 * Receives the FeedbackInfo that was sent, together with the error of that send.
 */
package com.galvemex.distancesupport.model.emonitor;

import com.galvemex.distancesupport.common.dto.FeedbackInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface SendFeedbackCallback extends EMonitorCallback {

    void sendFeedbackCompleted(FeedbackInfo feedbackInfo, MyPhonakError error);
}
