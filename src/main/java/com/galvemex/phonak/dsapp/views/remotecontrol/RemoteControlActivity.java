/*
 * Hosts the remote control screens: onCreate places RemoteControlFragment in fragment_container,
 * and later screens arrive through commitFragment, which swaps them into fragmentMainFrame and
 * records each one on the back stack. Title, subtitle, menu and back state are all pushed to the
 * toolbar fragment found by id toolbarfragment. That fragment's back-enabled flag then decides in
 * onBackPressed whether back pops normally or only sends the task to the background. The two
 * dialog builders resolve a message object's string ids here, and they differ only in their icon.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.commonui.dialog.Popup;
import com.galvemex.phonak.dsapp.views.menu.SettingsToolbarFragment;
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.PopupErrorMessage;
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.TouchSoundsMessage;
import com.galvemex.phonak.dsapp.views.remotecontrol.views.RemoteControlFragment;
import com.galvemex.phonak.dsapp.views.remotecontrol.views.RemoteControlNavigator;

public class RemoteControlActivity extends RemoteControlNavigator {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new RemoteControlFragment())
                .commit();

        overrideBackClickInToolbar();
    }

    private void overrideBackClickInToolbar() {
        final SettingsToolbarFragment toolbarFragment = (SettingsToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarfragment);
        // If the toolbar fragment or its view is not available at this point, no listener is
        // attached and the toolbar back button keeps whatever behaviour it already had.
        if (toolbarFragment != null && toolbarFragment.getView() != null) {
            // Routes the toolbar back button through onBackPressed, so it obeys the same
            // back-enabled check as the system back key.
            toolbarFragment.getView().findViewById(R.id.back_button).setOnClickListener(view -> onBackPressed());
        }
    }

    /**
     * Each replacement is added to the back stack under the given tag, so while back is enabled a
     * back press returns to the previous screen.
     */
    @Override
    public void commitFragment(Fragment fragment, String tag) {
        getSupportFragmentManager()
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .replace(R.id.fragmentMainFrame, fragment)
            .addToBackStack(tag)
            .commit();
    }

    /**
     * Updates both the activity title and the toolbar's title, which relies on the toolbar
     * fragment being attached.
     */
    @Override
    public void setTitle(int id) {
        super.setTitle(id);
        SettingsToolbarFragment toolbarFragment = (SettingsToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarfragment);
        toolbarFragment.setTitle(id);
    }

    @Override
    public void setSubtitle(String subtitle) {
        SettingsToolbarFragment toolbarFragment = (SettingsToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarfragment);
        toolbarFragment.setSubtitle(subtitle);
    }

    @Override
    public void setMenuEnabled(boolean enabled) {
        SettingsToolbarFragment toolbarFragment = (SettingsToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarfragment);
        toolbarFragment.setMenuEnabled(enabled);
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        SettingsToolbarFragment toolbarFragment = (SettingsToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarfragment);
        toolbarFragment.setBackButtonEnabled(enabled);
    }

    /**
     * Uses the warning icon; the touch sound dialog below is built the same way apart from its
     * info icon.
     */
    @Override
    public AlertDialog setupErrorPopupDialog(PopupErrorMessage message, Popup.DialogPositiveClickListener buttonClickListener) {
        Popup popup = Popup.createSingleButton(this,
                R.layout.dialog_alert_1_button_green,
                R.drawable.icon_warning,
                getString(message.getTitleId()),
                getString(message.getMessageId()),
                getString(message.getButtonTextId()),
                buttonClickListener);

        return popup.createDialog();
    }

    @Override
    public AlertDialog setupTouchSoundInfoDialog(TouchSoundsMessage message, Popup.DialogPositiveClickListener buttonClickListener) {
        Popup popup = Popup.createSingleButton(this,
                R.layout.dialog_alert_1_button_green,
                R.drawable.icon_info,
                getString(message.getTitleId()),
                getString(message.getMessageId()),
                getString(message.getButtonTextId()),
                buttonClickListener);

        return popup.createDialog();
    }

    @Override
    public ImageView getInfoIcon() {
        // findViewById returns null if the current layout has no view with this id.
        return findViewById(R.id.info_icon_overlay);
    }

    /**
     * With back disabled, moveTaskToBack(true) sends the whole task to the background instead of
     * popping a fragment or finishing, so the screen is unchanged when the user returns.
     */
    @Override
    public void onBackPressed() {
        if (isBackButtonEnabled()) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    private boolean isBackButtonEnabled() {
        SettingsToolbarFragment toolbarFragment = (SettingsToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarfragment);
        return toolbarFragment.isBackButtonEnabled();
    }
}
