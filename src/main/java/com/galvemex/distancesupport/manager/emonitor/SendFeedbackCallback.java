/*
 * Callback interface whose single method receives a FeedbackInfo and an error on completion.
 */
package com.galvemex.distancesupport.manager.emonitor;

import com.galvemex.distancesupport.common.dto.FeedbackInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface SendFeedbackCallback {

    void sendFeedbackCompleted(FeedbackInfo feedbackInfo, MyPhonakError error);
}
