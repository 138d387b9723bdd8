package com.galvemex.phonak.dsapp.views.discoverpair;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.setup.SetupProgress;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.discovery.Device;
import com.galvemex.phonak.dsapp.views.discovery.DiscoveryContract;
import com.galvemex.phonak.dsapp.views.discovery.DiscoveryFragment;
import com.galvemex.phonak.dsapp.views.helper.FlavorHandlerKt;
import com.galvemex.phonak.dsapp.views.helper.navigator.NavigationHelper;
import com.galvemex.phonak.dsapp.views.helper.permissions.EasyPermissionsActivity;
import com.galvemex.phonak.dsapp.views.pairing.PairingCompleteFragment;
import com.galvemex.phonak.dsapp.views.pairing.PairingContract;
import com.galvemex.phonak.dsapp.views.pairing.PairingFragment;
import com.galvemex.phonak.dsapp.views.pairing.RemoteSupportEnabledFragment;

import java.util.Locale;

/**
 * Activity for showing the Discovery, Pairing and Complete fragments one after the other.
 * This activity extends {@link EasyPermissionsActivity} to get the location permission before showing the {@link DiscoveryFragment}
 *
 *
 * {@link SearchOrSkipFragment}
 * {@link DiscoveryFragment}
 * {@link PairingFragment}
 * {@link PairingCompleteFragment}
 * {@link RemoteSupportEnabledFragment}
 */
public class DiscoveryThenPairingActivity extends EasyPermissionsActivity
        implements DiscoveryContract.Activity, PairingContract.Activity, DiscoverThenPairContract.View, View.OnClickListener {

    private DiscoverThenPairContract.Presenter presenter;

    private Device selectedDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_pair);

        // Only add the first fragment when the layout has the container and we are not being restored,
        // otherwise we could end up with overlapping fragments.
        if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {

            // Create a new Fragment to be placed in the activity layout
            SearchOrSkipFragment searchOrSkipFragment = new SearchOrSkipFragment();

            // Add the fragment to the 'fragment_container' FrameLayout
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, searchOrSkipFragment).commit();
        }

        // The location settings check runs on every onCreate, including after a restore.
        new LocationServicesEnabler().enable(this);

        presenter = new DiscoverThenPairingPresenter(this);
    }

    @Override
    public void setDiscoverFound(boolean discoverFound) {
    }

    @Override
    public void selectDevice(Device device) {
        // The device is stored before navigating so that getSelectedDevice returns it afterwards.
        // It is not saved in instance state, so it is null after the activity is recreated.
        selectedDevice = device;
        navigateToPairing();
    }

    @Override
    public Device getSelectedDevice() {
        return selectedDevice;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            onBackPressed();
        } else if (id == R.id.btn_question_mark) {
            showInformationDialog();
        } else if (id == R.id.btn_non_rechargeable) {
            onRechargeableHelpClick(false);
        } else if (id == R.id.btn_rechargeable) {
            onRechargeableHelpClick(true);
        } else if (id == R.id.btn_Search_HI) {
            onSearchClicked();
        } else if (id == R.id.btn_pairing_complete_ok) {
            // The remote-support screen is shown only when a rendezvous id exists and isEasyLine()
            // is false. Otherwise the flow finishes straight away.
            if (SetupProgress.hasRendezvousId() && !FlavorHandlerKt.isEasyLine()) {
                navigateToRemoteSupportEnabled();
            } else {
                finishWithResultOk();
            }
        } else if (id == R.id.btn_remote_support_enabled_ok) {
            finishWithResultOk();
        }
    }

    private void showInformationDialog() {
        ModalDialog.newModalDialog(R.layout.dialog_highlight_device).show(getSupportFragmentManager(), "Dialog");

    }

    @Override
    public void onComplete() {
        // Presenter work is skipped once the activity is finishing. runOnUiThread makes the view
        // calls safe when onComplete arrives off the main thread.
        if (!isFinishing()) {
            runOnUiThread(() -> presenter.updateSubscriptionToPaired());
        }
    }

    @Override
    public void onRepeat() {
        // Repeating restarts the permission check, which leads back to discovery through
        // permissionGranted.
        grantPermissionLocation();
    }

    @Override
    public void onBackPressed() {

        // findFragmentByTag also searches fragments held on the back stack, so the pairing flags
        // also require the fragment to be currently added, not only pushed earlier.
        Fragment pairingFragment = getSupportFragmentManager().findFragmentByTag(PairingFragment.TAG);
        boolean showingPairing = pairingFragment != null && pairingFragment.isAdded();

        Fragment pairingCompleteFragment = getSupportFragmentManager().findFragmentByTag(PairingCompleteFragment.TAG);
        boolean showingPairingComplete = pairingCompleteFragment != null && pairingCompleteFragment.isAdded();

        Fragment remoteSupportFragment = getSupportFragmentManager().findFragmentByTag(RemoteSupportEnabledFragment.TAG);
        boolean showingRemoteSupportEnabled = remoteSupportFragment != null;

        // Back is ignored while the pairing or pairing complete screen is shown.
        if (!showingPairing && !showingPairingComplete) {
            if (showingRemoteSupportEnabled) {
                // Moving back to the pairing screen doesn't make sense, because the pairing process
                // has already finished, so move this task to the back instead.
                moveTaskToBack(true);
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                moveTaskToBack(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    private void onRechargeableHelpClick(boolean forRechargeable) {
        ModalRechargeableDialog dialog = new ModalRechargeableDialog();
        Bundle args = new Bundle();
        // The dialog receives the rechargeable choice under the "RECHARGEABLE" argument key.
        args.putBoolean("RECHARGEABLE", forRechargeable);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "Dialog");
    }

    private void onSearchClicked() {
        grantPermissionLocation();
    }

    @Override
    protected void permissionDenied() {
    }

    @Override
    protected void permissionGranted() {
        navigateToDiscovery();
    }

    @Override
    public void finished() {
        // A successful pairing and a finish for a known reason both end on the pairing-complete
        // screen.
        navigateToPairingComplete();
    }

    @Override
    public void finishDueToKnownReason() {
        navigateToPairingComplete();
    }

    @Override
    public Context getContext() {
        // The application context is returned so that callers keeping it do not hold on to this
        // activity.
        return getApplicationContext();
    }

    private void navigateToPairing() {
        Fragment pairingFragment = new PairingFragment();
        showFragment(pairingFragment, PairingFragment.TAG);
    }

    private void navigateToPairingComplete() {
        Fragment pairingCompleteFragment = new PairingCompleteFragment();
        showFragment(pairingCompleteFragment, PairingCompleteFragment.TAG);
    }

    private void navigateToRemoteSupportEnabled() {
        Fragment remoteSupportEnabledFragment = new RemoteSupportEnabledFragment();
        showFragment(remoteSupportEnabledFragment, RemoteSupportEnabledFragment.TAG);
    }

    private void navigateToDiscovery() {
        // Create a new Fragment to be placed in the activity layout
        DiscoveryFragment discoveryFragment = new DiscoveryFragment();
        showFragment(discoveryFragment, DiscoveryFragment.TAG);
    }

    private void finishWithResultOk() {
        // The navigation stack is cleared before the OK result is set and the activity finishes.
        NavigationHelper.clearStack(this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Each screen replaces the previous one and is pushed on the back stack under its class name.
     * commitAllowingStateLoss lets this run after onSaveInstanceState, but the transaction can
     * then be lost on restore.
     */
    private void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    public String getVersionDetails() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(),
                    0);

            String versionName = packageInfo.versionName;
            String remoteControlGroup = Factory.instance.getConfiguration().getParameter("SETTINGS_SET_NAME");
            String conferenceImplVersion = Factory.instance.getConfiguration().getParameter("DSM_PARAM_CONFERENCE_TECHNOLOGY_IMPL_VERSION");

            // For example, a versionCode of 42 gives "(b:42 rc:... il:...)". The returned text is
            // the app name, a space and versionName, then a newline and these details.
            String details = String.format(Locale.getDefault(), "(b:%1$d rc:%2$s il:%3$s)", packageInfo.versionCode, remoteControlGroup, conferenceImplVersion);

            return getString(R.string.app_name) + " " + versionName + "\n" + details;

        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail, so the checked exception
            // is rethrown unchecked.
            throw new DiscoveryThenPairingRuntimeException(e);
        }
    }

    private static class DiscoveryThenPairingRuntimeException extends RuntimeException {
        DiscoveryThenPairingRuntimeException(PackageManager.NameNotFoundException cause) {
            super(cause);
        }
    }
}
