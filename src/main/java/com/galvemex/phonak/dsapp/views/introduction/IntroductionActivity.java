/*
 * Shows the introduction screen. Its button records that the introduction was shown, lets the
 * navigator choose the screen that follows Introduction, and then finishes this activity so Back
 * cannot return to it.
 */
package com.galvemex.phonak.dsapp.views.introduction;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.distancesupport.common.preferences.IntroductionPreferences;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

/**
 * First onboarding screen. Leaving it marks the introduction as shown.
 */
public class IntroductionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        findViewById(R.id.introduction_button).setOnClickListener(v -> onContinue());
    }

    private void onContinue() {
        // The flag is stored before navigating, so it is set whichever screen the navigator opens.
        IntroductionPreferences.setIntroductionAlreadyShown(this);
        ActivityNavigator.sharedInstance.navigateFrom(ActivityNavigatorName.Introduction, this, R.anim.slide_in_up);
        finish();
    }
}
