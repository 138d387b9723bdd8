/*
 * Callback interface whose single method receives only an error on completion.
 */
package com.galvemex.distancesupport.manager.emonitor;

import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface SendFeedbackMessageCallback {

    void sendFeedbackMessageCompleted(MyPhonakError error);
}
