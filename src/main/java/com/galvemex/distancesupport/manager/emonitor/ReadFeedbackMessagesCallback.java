/*
 * Callback interface whose single method receives a list of FeedbackMessage objects and an error.
 */
package com.galvemex.distancesupport.manager.emonitor;

import com.galvemex.distancesupport.common.dto.FeedbackMessage;
import java.util.List;
import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface ReadFeedbackMessagesCallback {

    void readFeedbackMessagesCompleted(List<FeedbackMessage> feedbackMessages, MyPhonakError error);
}
