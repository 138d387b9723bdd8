/*
 * Asks Google Play services whether the device's location settings, including Bluetooth Low
 * Energy, meet a default location request, and reacts only to a failed check. When the failure can
 * be resolved, the system settings dialog is started for the activity; other failures are only
 * logged. Nothing is done on success.
 */
package com.galvemex.phonak.dsapp.views.discoverpair;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public final class LocationServicesEnabler {

    private static final String TAG = LocationServicesEnabler.class.getSimpleName();

    /**
     * Request code with which the settings dialog result comes back to the activity's
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1123;

    public void enable(final Activity activity) {
        Log.d(TAG, "enable() called");

        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(getLocationSettingsRequest());

        // Registered with the activity, so the listener is tied to that activity's lifecycle.
        task.addOnFailureListener(activity, new OnFailureListenerImpl(activity));
    }

    private LocationSettingsRequest getLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(new LocationRequest())
                .setNeedBle(true);
        return builder.build();
    }

    private static class OnFailureListenerImpl implements OnFailureListener {

        private Activity activity;

        OnFailureListenerImpl(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(Exception e) {
            Log.d(TAG, "onFailure() called with: e = [" + e + "]");

            // The settings check reports failures as ApiException, whose status code selects the
            // branch.
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                // The settings cannot be fixed by the user from a dialog, so nothing is shown.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.d(TAG, "SETTINGS_CHANGE_UNAVAILABLE");
                    break;
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    Log.d(TAG, "RESOLUTION_REQUIRED");
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        ResolvableApiException rae = (ResolvableApiException) e;
                        rae.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sie) {
                        Log.e(TAG, Log.getStackTraceString(sie));
                    }
                    break;
                default:
                    Log.w(TAG, "Unknown statusCode " + statusCode);
            }
        }
    }
}
