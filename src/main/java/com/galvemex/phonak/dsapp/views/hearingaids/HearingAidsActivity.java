/*
 * Screen that inflates the hearing aids layout. Back goes to the Home screen through
 * ActivityNavigator with a slide-in-up animation instead of popping the back stack.
 */
package com.galvemex.phonak.dsapp.views.hearingaids;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

public class HearingAidsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hearing_aids);
    }

    @Override
    public void onBackPressed() {
        ActivityNavigator.sharedInstance.navigateTo(ActivityNavigatorName.Home, this, R.anim.slide_in_up);
    }
}
