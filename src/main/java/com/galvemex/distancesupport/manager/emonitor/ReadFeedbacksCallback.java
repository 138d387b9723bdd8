/*
 * Callback interface whose single method receives a list of FeedbackInfo objects and an error.
 */
package com.galvemex.distancesupport.manager.emonitor;

import com.galvemex.distancesupport.common.dto.FeedbackInfo;
import java.util.List;
import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface ReadFeedbacksCallback {

    void readFeedbacksCompleted(List<FeedbackInfo> feedbackInfos, MyPhonakError error);
}
