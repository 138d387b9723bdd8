/*
 * Hosts the analytics consent screen and keeps the user on it until a decision has been recorded.
 * While the decision is pending, the toolbar is hidden and Back sends the app to the background.
 * Continuing records the decision, moves on from the data collection step and closes this screen.
 */
package com.galvemex.phonak.dsapp.views.datacollection;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.distancesupport.common.preferences.AnalyticsPreferences;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;
import com.galvemex.phonak.dsapp.views.loginregister.register.AnalyticsFragment;

public class LegalAnalyticsActivity extends AppCompatActivity implements AnalyticsFragment.Callback {

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_legal_analytics);
    if (AnalyticsPreferences.isAnalyticsDecisionNeedsToBeDone(this)) {
      findViewById(R.id.toolbarfragment).setVisibility(View.GONE);
    }
  }

  @Override
  public void onAnalyticsContinue() {
    // Recorded before navigating, so the pending check in onCreate and onBackPressed no longer
    // holds.
    AnalyticsPreferences.setAnalyticsDecisionDone(this);
    ActivityNavigator.sharedInstance.navigateFrom(ActivityNavigatorName.DataCollection, this, R.anim.slide_in_up);
    finish();
  }

  @Override
  public void onBackPressed() {

    boolean needsToContinue = AnalyticsPreferences.isAnalyticsDecisionNeedsToBeDone(this);
    if (needsToContinue) {
      moveTaskToBack(true);
    } else {
      ActivityNavigator.sharedInstance.navigateTo(ActivityNavigatorName.Home, this, R.anim.slide_in_up);
    }
  }
}
