/*
 * Entry screen for remote support, which picks one of two paths in onCreate. With a rendezvous id
 * already stored, it shows RemoteSupportHomeFragment straight away. Otherwise it first shows
 * LoadInvitesFragment, which reports back through onInvitesLoaded. That callback builds the home
 * fragment with the invites' subscription ids as arguments, and the fragment later forwards them
 * to the conference screen. Both paths tell the toolbar to ignore reachability before the home
 * fragment appears.
 */
package com.galvemex.phonak.dsapp.views.remotesupport;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.model.setup.SetupProgress;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.conference.view.ConferenceActivity;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;
import com.galvemex.phonak.dsapp.views.invite.LoadInvitesFragment;
import com.galvemex.phonak.dsapp.views.menu.SettingsToolbarFragment;

import java.util.ArrayList;
import java.util.List;

public class RemoteSupportHomeActivity extends AppCompatActivity implements LoadInvitesFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remotesupport_home);

        //check if we already have a RendezvousId
        if (SetupProgress.hasRendezvousId()) {
            SettingsToolbarFragment.ignoreReachability(this, R.id.toolbarfragment);
            // This path passes no arguments, so no subscription ids reach the conference screen.
            showFragment(new RemoteSupportHomeFragment());
        } else {
            //load any invites first
            LoadInvitesFragment loadInvitesFragment = new LoadInvitesFragment();
            // This activity receives the loaded invites through onInvitesLoaded.
            loadInvitesFragment.setCallback(this);
            loadInvitesFragment.setSection(LoadInvitesFragment.Section.REMOTE_SUPPORT);
            showFragment(loadInvitesFragment);
        }
    }

    @Override
    public void onInvitesLoaded(List<SubscriptionInfo> invites) {
        SettingsToolbarFragment.ignoreReachability(this, R.id.toolbarfragment);
        // The home hands the user's subscriptions on to the call it starts.
        ArrayList<String> subscriptionIds = new ArrayList<>();
        // An empty invite list still yields an empty id list stored under the extra key.
        for (SubscriptionInfo invite : invites) {
            subscriptionIds.add(invite.getSubscriptionId());
        }
        Bundle args = new Bundle();
        args.putStringArrayList(ConferenceActivity.EXTRA_SUBSCRIPTION_IDS, subscriptionIds);
        RemoteSupportHomeFragment fragment = new RemoteSupportHomeFragment();
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /**
     * Each call replaces whatever is in fragment_container, so the invites loader is removed once
     * the home fragment is shown.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // navigate to the home screen instead of the default back handling
        ActivityNavigator.sharedInstance.navigateTo(ActivityNavigatorName.Home, this, R.anim.slide_in_up);
    }
}
