/*
 * Shows the app's version name and, behind a hidden tap gesture, a details line built from the
 * version code and two configuration parameters. Taps on either version view feed one shared
 * counter, which a one-second Timer task resets. The fifth tap inside that window toggles the
 * details line between empty and filled. The counter is changed from the UI thread and from the
 * timer's thread, so the counting methods lock on the activity.
 */
package com.galvemex.phonak.dsapp.views.aboutapp;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AboutActivity extends AppCompatActivity {

    private TextView version;
    private TextView versionDetails;

    /**
     * One Timer serves every tap window: each startTimer call schedules another one-shot reset on
     * it, and onDestroy cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Counts taps in the current window. It is volatile because the click listeners read it
     * outside the activity lock and the timer thread writes it.
     */
    private volatile int numberOfTouches = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        version = findViewById(R.id.fragment_about_version);
        versionDetails = findViewById(R.id.fragment_about_version_details);

        version.setText(getVersion());
        // Details start hidden, since getVersionDetails(false) skips every lookup.
        versionDetails.setText(getVersionDetails(false));

        easterEggShowBuildNumber(true);

        // When the app runs in a right-to-left configuration but a text view's own layout
        // direction is not RTL, that view's alignment is switched to follow its gravity.
        if (getApplicationContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            final TextView appView = findViewById(R.id.fragment_about_app);
            final TextView details = findViewById(R.id.fragment_about_version_details);

            if (appView.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                appView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            if (details.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                details.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
        }
    }

    private String getVersion() {
        final String result;

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // The localized label gets a " %1$s" placeholder appended, so the result is the label,
            // a space, then the version name.
            result = String.format(this.getResources().getString(R.string.about_app_version).concat(" %1$s"), pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, so the checked exception is rethrown
            // unchecked rather than handled.
            throw new AboutActivityRuntimeException(e);
        }

        return result;
    }

    private String getVersionDetails(boolean buildAvailable) {
        String result = "";

        if (buildAvailable) {
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                String settingsSetName = Factory.instance.getConfiguration().getParameter("SETTINGS_SET_NAME");
                String conferenceTechnologyImplementationVersion = Factory.instance.getConfiguration().getParameter("DSM_PARAM_CONFERENCE_TECHNOLOGY_IMPL_VERSION");

                // Produces text shaped like (b:<versionCode> rc:<settings set name>
                // il:<implementation version>). The default locale controls how the version code
                // is written.
                result = String.format(
                        Locale.getDefault(),
                        "(b:%1$d rc:%2$s il:%3$s)",
                        pInfo.versionCode,
                        settingsSetName,
                        conferenceTechnologyImplementationVersion
                );
            } catch (PackageManager.NameNotFoundException e) {
                throw new AboutActivityRuntimeException(e);
            }
        }

        return result;
    }

    private void easterEggShowBuildNumber(boolean isEnabled) {

        if (isEnabled) {
            View.OnClickListener listener = view -> {
                if (numberOfTouches <= 0) {
                    startTimer();
                } else {
                    analyseTouches();
                }
            };

            View.OnClickListener listener2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This block locks the listener object, not the activity. startTimer and
                    // analyseTouches still take the activity lock themselves, the same lock the
                    // timer task uses.
                    synchronized (this) {
                        if (numberOfTouches <= 0) {
                            startTimer();
                        } else {
                            analyseTouches();
                        }
                    }
                }
            };

            versionDetails.setOnClickListener(listener);
            version.setOnClickListener(listener2);
        }
    }

    /**
     * Opens a tap window: the first tap counts as one, and a task one second later resets the
     * count to zero whether or not the gesture finished.
     */
    private synchronized void startTimer() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (AboutActivity.this) {
                    numberOfTouches = 0;
                }
            }
        }, 1000);
        numberOfTouches++;
    }

    /**
     * Counts taps two to four. On the fifth tap the count is already 4, so it toggles the details
     * and restarts counting. Whether the details are showing is judged by whether the current text
     * contains the implementation-version parameter, which the filled details carry.
     */
    private synchronized void analyseTouches() {
        if (numberOfTouches >= 4) {
            String details = versionDetails.getText().toString();
            final String language = Factory.instance.getConfiguration().getParameter("DSM_PARAM_CONFERENCE_TECHNOLOGY_IMPL_VERSION");
            if (details.contains(language)) {
                versionDetails.setText(getVersionDetails(false));
            } else {
                versionDetails.setText(getVersionDetails(true));
            }
            numberOfTouches = 0;
        } else {
            numberOfTouches++;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread and drops any pending reset task once the activity is
        // gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the Home screen with a slide-in animation. Because super is not
        // called, the default finish never runs.
        ActivityNavigator.sharedInstance.navigateTo(ActivityNavigatorName.Home, this, R.anim.slide_in_up);
    }

    /**
     * Unchecked wrapper that lets the version lookups fail without declaring
     * NameNotFoundException.
     */
    private static class AboutActivityRuntimeException extends RuntimeException {
        AboutActivityRuntimeException(PackageManager.NameNotFoundException cause) {
            super(cause);
        }
    }
}
