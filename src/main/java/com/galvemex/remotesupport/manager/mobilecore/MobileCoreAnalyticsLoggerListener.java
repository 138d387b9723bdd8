package com.galvemex.remotesupport.manager.mobilecore;

import android.os.Bundle;

/**
 * Receives the analytics events the mobile core logs.
 */
public interface MobileCoreAnalyticsLoggerListener {

    void onAnalyticsLogger(String event, Bundle params);
}
