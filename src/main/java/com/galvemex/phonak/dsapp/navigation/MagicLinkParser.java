/*
 * Turns a VIEW intent's URI into either an id for the caller or a debug command that runs for its
 * side effects. Only URIs whose first two path segments are phonakCare and link are considered. An
 * id query parameter takes priority over cmd, and the command path always ends with a null return.
 */
package com.galvemex.phonak.dsapp.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.galvemex.distancesupport.common.preferences.AnalyticsPreferences;
import com.galvemex.distancesupport.common.preferences.PrivacyPolicyPreferences;
import com.galvemex.distancesupport.model.setup.SetupInteractor;

import java.util.List;
import java.util.Objects;

public class MagicLinkParser {

    private static final String TAG = MagicLinkParser.class.getSimpleName();

    private static final String CMD = "cmd";
    private static final String ID = "id";
    private static final String LOGOUT = "logout";
    private static final String PHONAK_CARE = "phonakCare";
    private static final String LINK = "link";
    private static final String OPEN = "open";
    private static final String DECREASE_PRIVACY_VERSION = "decreasePrivacyVersion";
    private static final String DECREASE_ANALYTICS_VERSION = "decreaseAnalyticsVersion";
    /**
     * This util class private constructor
     */
    private MagicLinkParser() {
    }

    /**
     * Returns the id query value, or null when the intent is not a VIEW with data, the path does
     * not match, or the URI carries no id. For example, .../phonakCare/link?id=abc&cmd=logout
     * returns abc and never runs logout, because the id check returns first.
     */
    public static String parse(Context context, String action, Uri data) {
        String idToReturn = null;

        // The short-circuit keeps data.getPathSegments() from being called on a null URI.
        if (!paramsAreValid(action, data) || !pathSegmentsAreValid(data.getPathSegments())) {
            return idToReturn;
        }

        if (data.getQueryParameter(ID) != null) {
            idToReturn = data.getQueryParameter(ID);
            Log.d(TAG, "Parsed id = " + idToReturn);
            return idToReturn;
        }
        if (data.getQueryParameter(CMD) != null) {
            String cmd = data.getQueryParameter(CMD);
            // Values with no matching case fall through the switch and do nothing, and open only
            // logs.
            switch (cmd) {
                case OPEN:
                    Log.d(TAG, "open");
                    break;
                case LOGOUT:
                    Log.d(TAG, "logout");
                    // The callback discards its response, so parse reports nothing about how the
                    // logout turned out.
                    SetupInteractor.getInstance().logout(context, response -> {
                    });
                    break;
                case DECREASE_PRIVACY_VERSION:
                    Log.d(TAG, "decreasePrivacyVersion");
                    PrivacyPolicyPreferences.decreasePrivacyAcceptanceVersion(context);
                    // The toast reads the version back after the decrement, so it shows the new
                    // value.
                    Toast.makeText(context, "Privacy policy version decreased to " + PrivacyPolicyPreferences.getPrivacyAcceptanceVersion(context), Toast.LENGTH_SHORT).show();
                    break;
                case DECREASE_ANALYTICS_VERSION:
                    Log.d(TAG, "decreaseAnalyticsVersion");
                    AnalyticsPreferences.decreaseAnalyticsDecisionVersion(context);
                    Toast.makeText(
                            context,
                            "Analytics version decreased to " + AnalyticsPreferences.getAnalyticsDecisionNeedsToBeDoneVersion(context),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        return idToReturn;
    }

    private static boolean paramsAreValid(String action, Uri data) {
        return data != null && Objects.equals(action, Intent.ACTION_VIEW);
    }

    private static boolean pathSegmentsAreValid(List<String> pathSegments) {
        Log.d(TAG, "pathSegmentsAreValid() called with: pathSegments = [" + pathSegments + "]");
        // Extra segments after the first two are allowed, so /phonakCare/link/more still passes.
        // With fewer than two segments the size check fails before get() could go out of range.
        return pathSegments.size() >= 2
                && Objects.equals(pathSegments.get(0), PHONAK_CARE) && Objects.equals(pathSegments.get(1), LINK);
    }

}
