package com.galvemex.phonak.dsapp.views.privacypolicy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.distancesupport.common.preferences.PrivacyPolicyPreferences;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

/**
 * The privacy notice. Accepting it stores the accepted version and moves on.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        findViewById(R.id.privacy_accept_button).setOnClickListener(v -> onAccept());
    }

    private void onAccept() {
        PrivacyPolicyPreferences.setPrivacyAcceptanceDone(this);
        ActivityNavigator.sharedInstance.navigateFrom(ActivityNavigatorName.PrivacyNotice, this, R.anim.slide_in_up);
        finish();
    }

    @Override
    public void onBackPressed() {
        // As on the data-collection screen: while the notice is not accepted, back sends the task
        // to the background; afterwards it goes to Home.
        if (PrivacyPolicyPreferences.isPrivacyAcceptanceNeedsToBeAccepted(this)) {
            moveTaskToBack(true);
        } else {
            ActivityNavigator.sharedInstance.navigateTo(ActivityNavigatorName.Home, this, R.anim.slide_in_up);
        }
    }
}
