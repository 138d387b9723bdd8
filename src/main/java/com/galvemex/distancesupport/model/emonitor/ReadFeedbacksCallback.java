/*
 * Receives the feedback infos read, as a list, together with the error of that read.
 */
package com.galvemex.distancesupport.model.emonitor;

import com.galvemex.distancesupport.common.dto.FeedbackInfo;
import java.util.List;
import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface ReadFeedbacksCallback extends EMonitorCallback {

    void readFeedbacksCompleted(List<FeedbackInfo> feedbackInfos, MyPhonakError error);
}
