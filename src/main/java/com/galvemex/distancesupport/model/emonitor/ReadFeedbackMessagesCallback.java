/*
 * Receives the feedback messages read, as a list, together with the error of that read.
 */
package com.galvemex.distancesupport.model.emonitor;

import com.galvemex.distancesupport.common.dto.FeedbackMessage;
import java.util.List;
import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface ReadFeedbackMessagesCallback extends EMonitorCallback {

    void readFeedbackMessagesCompleted(List<FeedbackMessage> feedbackMessages, MyPhonakError error);
}
