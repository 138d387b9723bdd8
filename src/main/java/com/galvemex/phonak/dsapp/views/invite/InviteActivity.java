package com.galvemex.phonak.dsapp.views.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.setup.SetupInteractor;
import com.galvemex.distancesupport.model.setup.SetupProgress;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

/**
 * Accepts the invitation whose (signed subscription) id came with a deep link. A signed-in user
 * adds it to the account and goes on to the invite list; otherwise the invite is accepted for the
 * sign-in that follows on the profile screen.
 */
public class InviteActivity extends AppCompatActivity {

    private static final String EXTRA_INVITE_ID = "INVITE_ID";

    public static Intent getStartActivityIntent(Context context, String inviteId) {
        return new Intent(context, InviteActivity.class).putExtra(EXTRA_INVITE_ID, inviteId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_activity);
        findViewById(R.id.invite_home).setOnClickListener(view ->
                ActivityNavigator.sharedInstance.navigateTo(ActivityNavigatorName.Home, this, R.anim.slide_in_up));
        String inviteId = getIntent().getStringExtra(EXTRA_INVITE_ID);
        if (SetupProgress.isLoggedIn(this)) {
            SetupInteractor.getInstance().addSubscription(inviteId, this::accepted);
        } else {
            SetupInteractor.getInstance().acceptSubscription(inviteId, this::accepted);
        }
    }

    private void accepted(MyPhonakError error) {
        if (error == null) {
            ActivityNavigator.sharedInstance.forceNavigateTo(SetupProgress.isLoggedIn(this)
                    ? ActivityNavigatorName.ManageInvite : ActivityNavigatorName.Profile, this, R.anim.slide_in_up);
            return;
        }
        ((TextView) findViewById(R.id.invite_message)).setText(getString(R.string.invite_error, error.getMessage()));
        findViewById(R.id.invite_home).setVisibility(View.VISIBLE);
    }

    /**
     * Back goes to Home, as on the other screens.
     */
    @Override
    public void onBackPressed() {
        ActivityNavigator.sharedInstance.navigateTo(ActivityNavigatorName.Home, this, R.anim.slide_in_up);
    }
}
