/*
 * Shows the licence screen from its layout; Back is routed to Home through the navigator instead
 * of returning to the previous screen.
 */
package com.galvemex.phonak.dsapp.views.license;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

/**
 * The licences of the libraries the app uses. Back goes to Home.
 */
public class LicenseAgreementsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_agreements);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the navigator alone decides what happens on Back.
        ActivityNavigator.sharedInstance.navigateTo(ActivityNavigatorName.Home, this, R.anim.slide_in_up);
    }
}
