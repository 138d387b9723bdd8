/*
 * Shows the paired hearing aids: their model name and image, left and right battery levels, and a
 * list of links to setting screens. In onStart the fragment registers itself with the pairing
 * model. The pairing model then calls initializePairing with the device list, and that call loads
 * the model data, reads battery levels for rechargeable models and rebuilds the links to match the
 * capabilities found. onStop cancels pending battery reads and unregisters. The forget button
 * opens a confirmation popup. Confirming it unpairs every device, clears stored pairing data and
 * restarts the flow at DiscoverAndPair.
 */
package com.galvemex.phonak.dsapp.views.hearingaids;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvemex.distancesupport.common.preferences.PairingPreferences;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.commonui.dialog.Popup;
import com.galvemex.phonak.dsapp.views.bluetoothclassicpairing.BluetoothClassicPairingInfoActivity;
import com.galvemex.phonak.dsapp.views.hearingaids.autoon.AutoOnActivity;
import com.galvemex.phonak.dsapp.views.hearingaids.bluetoothphonecall.BluetoothPhoneCallActivity;
import com.galvemex.phonak.dsapp.views.hearingaids.programs.ProgramsActivity;
import com.galvemex.phonak.dsapp.views.hearingaids.statistics.StatisticsActivity;
import com.galvemex.phonak.dsapp.views.hearingaids.tapcontrol.TapControlActivity;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;
import com.galvemex.phonak.dsapp.views.helper.navigator.NavigationHelper;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.remotesupport.model.hiinfo.HiInfoData;
import com.galvemex.remotesupport.model.monitoring.Monitoring;
import com.galvemex.remotesupport.model.pairing.PairingObserver;
import com.galvemex.remotesupport.model.scan.ScannedDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HearingAidsFragment extends Fragment implements Popup.DialogListener, PairingObserver {

    /**
     * Tag used for this fragment's log messages.
     */
    static final String TAG = HearingAidsFragment.class.getSimpleName();


    /**
     * Rebuilt in place by updateNavigationLinks; the adapter is handed this same list.
     */
    private final List<NavigationLink> navigationLinks = new ArrayList<>();

    /**
     * Holds the popup that is shown, so that both button callbacks can dismiss it.
     */
    private AlertDialog dialog;

    private ImageView hiBatteryStateLeftImageView;
    private TextView hiBatteryStateLeftTextView;
    private ImageView hiBatteryStateRightImageView;
    private TextView hiBatteryStateRightTextView;
    private ImageView hiImageView;

    private RecyclerView navigationLinksList;

    /**
     * Set first in onCreateView, because setHiImage and other helpers resolve resources and views
     * through it.
     */
    private HearingAidsActivity activity;

    // Result of the last bindObserver()/unbindObserver() call
    private boolean didBindPairing = false;

    /**
     * Stays null until the pairing model calls initializePairing, so the battery and name lookups
     * depend on that callback having run.
     */
    private List<Device> devices = null;

    /**
     * Capability flags start false and are set by loadHiNameAndImage; they decide which optional
     * links updateNavigationLinks adds.
     */
    private boolean isRechargeable = false;
    private boolean isBluetoothCallEnabled = false;
    private boolean isDoubleTapEnabled = false;


    // Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = ((HearingAidsActivity) getActivity());

        View view = inflater.inflate(R.layout.fragment_hearing_aids, container, false);

        this.navigationLinksList = view.findViewById(R.id.navigation_links_list);
        // The divider has to be in place before any adapter is attached.
        this.initRecyclerView();

        // No devices are known at this point, so every flag is false and only the always-present
        // links appear; the list is rebuilt after initializePairing.
        this.updateNavigationLinks();

        hiImageView = view.findViewById(R.id.iv_hi_type);
        // Shows a placeholder image until the model's own image is resolved.
        this.setHiImage("ha_placeholder");

        hiBatteryStateLeftImageView = view.findViewById(R.id.iv_battery_state_left);
        // All four battery views stay hidden until a reading arrives for that side.
        hiBatteryStateLeftImageView.setVisibility(View.INVISIBLE);
        hiBatteryStateLeftTextView = view.findViewById(R.id.tv_battery_state_left);
        hiBatteryStateLeftTextView.setVisibility(View.INVISIBLE);
        hiBatteryStateRightTextView = view.findViewById(R.id.tv_battery_state_right);
        hiBatteryStateRightTextView.setVisibility(View.INVISIBLE);
        hiBatteryStateRightImageView = view.findViewById(R.id.iv_battery_state_right);
        hiBatteryStateRightImageView.setVisibility(View.INVISIBLE);

        Button removeHearingAidsButton = view.findViewById(R.id.btn_ha_forget_devices_button);
        // The dialog is stored in a field so that onPositiveButtonClicked and
        // onNegativeButtonClicked can close it.
        removeHearingAidsButton.setOnClickListener((View v) -> {
            dialog = this.getRemoveHearingAidsDialog();
            dialog.show();
        });

        // Lets the root view take focus as soon as it is shown.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        return view;
    }

    private void initRecyclerView() {
        // Turning off nested scrolling lets the list scroll together with its parent layout
        // instead of on its own.
        navigationLinksList.setNestedScrollingEnabled(false);
        DividerItemDecoration divider = new DividerItemDecoration(this.getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.recycle_view_divider));
        navigationLinksList.addItemDecoration(divider);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering is what leads the pairing model to call initializePairing; the returned flag
        // is only checked later in the add and remove callbacks.
        boolean bPairingDown = Factory.getPairing().bindObserver(this);

        this.didBindPairing = bPairingDown;
    }

    @Override
    public void onStop() {
        // Battery reads are cancelled before unregistering so that no reading arrives while the
        // fragment is stopped.
        Factory.getMonitoring().cancelRequestsOfType(Monitoring.RequestType.READ_BATTERY_STATE);
        boolean bPairingDown = Factory.getPairing().unbindObserver(this);
        this.didBindPairing = bPairingDown;

        super.onStop();
    }


    /**
     * Look up and load HI type and name
     */
    private void loadHiNameAndImage() {
        // Expects at least one device and treats the first entry as the one to describe; the
        // lookup key is its type together with its private label.
        Device mostRecentlyUsedDevice = this.devices.get(0);
        HiInfoData hiInfoData = Factory.Companion.getHiInfo().getHiInfoData(mostRecentlyUsedDevice.getType(),
                mostRecentlyUsedDevice.getPrivateLabel());

        // The name view is looked up through the activity, not through the fragment's own view.
        TextView hiNameTextView = activity.findViewById(R.id.hi_type_text_view);

        // When no model data is found, the name shows "???" and the capability flags keep their
        // earlier values.
        if (hiInfoData != null) {
            hiNameTextView.setText(hiInfoData.getName());
            this.setHiImage(hiInfoData.getImage());
            this.isRechargeable = hiInfoData.getRechargeable();
            this.isBluetoothCallEnabled = hiInfoData.getBluetoothcallenabled();
            this.isDoubleTapEnabled = hiInfoData.getTapcontrolenabled();
        } else {
            // HI not found!
            hiNameTextView.setText("???");
        }
    }


    private void setHiImage(String image) {
        // Resolves a drawable by its resource name, so the string from the model data must match a
        // drawable name in this package.
        int imageResource = activity.getResources().getIdentifier(image, "drawable", activity.getPackageName());
        this.hiImageView.setImageResource(imageResource);
    }


    private void updateNavigationLinks() {
        // Clears the list before refilling it, which stops repeated calls from adding duplicate
        // links.
        navigationLinks.clear();
        navigationLinks.add(new NavigationLink(R.string.ha_my_programs_cell, ProgramsActivity.class));
        navigationLinks.add(new NavigationLink(R.string.ha_my_statistics_cell, StatisticsActivity.class));

        // Optional links are added in a fixed order: double tap, then auto on, then Bluetooth
        // phone call, each only when its flag is set.
        if (this.isDoubleTapEnabled) {
            navigationLinks.add(new NavigationLink(R.string.ha_doubletap_title, TapControlActivity.class));
        }
        if (this.isRechargeable) {
            navigationLinks.add(new NavigationLink(R.string.ha_auto_on_behavior_cell, AutoOnActivity.class));
        }
        if (this.isBluetoothCallEnabled) {
            navigationLinks.add(new NavigationLink(R.string.ha_btphonecall_cell, BluetoothPhoneCallActivity.class));
        }
        navigationLinks.add(new NavigationLink(R.string.ha_how_to_stream_cell, BluetoothClassicPairingInfoActivity.class));

        // A new layout manager and adapter are set on every rebuild, so the list always shows the
        // current contents of navigationLinks.
        navigationLinksList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        NavigationLinksAdapter mAdapter = new NavigationLinksAdapter(getContext(), navigationLinks);
        navigationLinksList.setAdapter(mAdapter);
    }

    // HI BATTERY STATES
    /**
     * Loads HI battery states
     */
    private void loadHiBatteryStates() {

        // The callback receives a map from device serial to battery percentage and updates each
        // entry one at a time.
        Factory.getMonitoring().readBatteryState(hiIdToBatteryStateMap -> {
            for (Map.Entry<String, Integer> entry : hiIdToBatteryStateMap.entrySet()) {
                updateBatteryStateForHiWith(entry.getKey(), entry.getValue());
            }
        });
    }

    /**
     * Updates battery state for corresponding HI
     *
     * @param serialStr   HI serial number
     * @param batteryState battery state
     */
    private void updateBatteryStateForHiWith(String serialStr, Integer batteryState) {
        // A serial matches a device only on exact equality; devices whose position is neither LEFT
        // nor RIGHT change no view.
        for (Device device : this.devices) {
            if (device.getSerialNumber().equals(serialStr)) {
                if (device.getPosition() == Device.Position.LEFT) {
                    updateBatteryStateImageView(hiBatteryStateLeftImageView, batteryState);
                    updateBatteryStateTextView(hiBatteryStateLeftTextView, batteryState);
                } else if (device.getPosition() == Device.Position.RIGHT) {
                    updateBatteryStateImageView(hiBatteryStateRightImageView, batteryState);
                    updateBatteryStateTextView(hiBatteryStateRightTextView, batteryState);
                }
            }
        }
        // This log line is written for every reported serial, whether or not it matched a device.
        Log.i(TAG, "updateBatteryStateForHiWith: " + serialStr + ":" + batteryState);
    }

    private void updateBatteryStateImageView(ImageView hiBatteryStateImageView, Integer batteryState) {
        hiBatteryStateImageView.setImageDrawable(this.getDrawableForBatteryState(batteryState));
        hiBatteryStateImageView.setVisibility(View.VISIBLE);
    }

    private void updateBatteryStateTextView(TextView hiBatteryStateTextView, Integer batteryState) {
        // Shows the raw value with a percent sign, for example 72 becomes "72%".
        hiBatteryStateTextView.setText(batteryState + "%");
        hiBatteryStateTextView.setVisibility(View.VISIBLE);
    }

    /**
     * @param batteryState battery state int
     * @return drawable for the battery state
     */
    private Drawable getDrawableForBatteryState(Integer batteryState) {
        int imageDrawableRes;
        // The ranges pick the nearest icon. For example, 75 falls in 61 to 90 and gives
        // ha_battery_75, and 15 falls in 11 to 20 and gives ha_battery_20. Any value outside 11 to
        // 100, such as 5 or 120, falls through to ha_battery_10.
        if ((batteryState >= 91) && (batteryState <= 100)) {
            imageDrawableRes = R.drawable.ha_battery_100;
        } else if ((batteryState >= 61) && (batteryState <= 90)) {
            imageDrawableRes = R.drawable.ha_battery_75;
        } else if ((batteryState >= 41) && (batteryState <= 60)) {
            imageDrawableRes = R.drawable.ha_battery_50;
        } else if ((batteryState >= 21) && (batteryState <= 40)) {
            imageDrawableRes = R.drawable.ha_battery_35;
        } else if ((batteryState >= 11) && (batteryState <= 20)) {
            imageDrawableRes = R.drawable.ha_battery_20;
        } else {
            imageDrawableRes = R.drawable.ha_battery_10;
        }
        // Uses the application context's theme to resolve any theme attributes in the drawable.
        return getResources().getDrawable(imageDrawableRes, activity.getApplicationContext().getTheme());
    }


    // PairingObserver

    @Override
    public void didFailPairScannedDevice(ScannedDevice device, RemoteSupportError error) {
        // Nothing to do here
    }

    /**
     * Runs the steps in a fixed order: store the devices, load model data (which sets the flags),
     * read batteries only for rechargeable models, then rebuild the links using the new flags.
     */
    @Override
    public boolean initializePairing(List<Device> devices) {
        this.devices = devices;
        this.loadHiNameAndImage();
        if (this.isRechargeable) {
            this.loadHiBatteryStates();
        }
        this.updateNavigationLinks();
        return true;
    }

    @Override
    public void didAddPairedDevice(Device device, String oPairingId) {
        // Adding a device only logs a warning when the last bind or unbind call returned false;
        // nothing on screen changes.
        if (!this.didBindPairing) {
            Log.w(TAG, "didAddPairedDevice() didBindPairing=false device=" + device);
        }
    }

    @Override
    public void didRemovePairedDevice(Device device) {
        // Removing a device records an analytics event, and logs a warning when the last bind or
        // unbind call returned false.
        this.logAnalytics();
        if (!this.didBindPairing) {
            Log.w(TAG, "didRemovePairedDevice() didBindPairing=false device=" + device);
        }
    }


    // Dialogs and Actions

    private void logAnalytics() {
        Bundle parameters = new Bundle();
        parameters.putString("DapStatusKey", "DapPairingRemoved");

        // Sends the event through the logger of the distancesupport model factory, not through the
        // remotesupport Factory imported above.
        com.galvemex.distancesupport.model.factory.Factory.instance.getLogger().logEvent("Dap", parameters);
    }


    /**
     * Build and return the RemoveHearingAidsDialog for the current context.
     *
     * @return AlertDialog
     */
    private AlertDialog getRemoveHearingAidsDialog() {

        // Passing this fragment as the listener routes the yes and cancel buttons to
        // onPositiveButtonClicked and onNegativeButtonClicked.
        Popup popup = new Popup(activity, R.layout.dialog_alert_2_button, R.drawable.icon_warning,
                R.string.ha_forget_devices_dialog_title, R.string.ha_forget_devices_dialog_body,
                R.string.ha_forget_devices_dialog_yes_button, R.string.ha_forget_devices_dialog_cancel_button, this);

        return popup.createDialog();
    }


    @Override
    public void onPositiveButtonClicked() {
        dialog.dismiss();
        // Unpairing is followed by clearing the stored pairing preferences and the remote control
        // device data, so nothing from the old devices is left behind.
        Factory.getPairing().unpairAll();
        PairingPreferences.clear(activity.getApplicationContext());
        com.galvemex.distancesupport.model.factory.Factory.instance.getRemoteControlPairingManager().clearDeviceRelatedData();
        // Opens DiscoverAndPair with the activity stack cleared, then finishes this activity so
        // that back cannot return to it.
        NavigationHelper.clearStack(this.getContext(), ActivityNavigatorName.DiscoverAndPair);
        activity.finish();
    }

    @Override
    public void onNegativeButtonClicked() {
        // Cancel only closes the popup and leaves the pairing unchanged.
        dialog.dismiss();
    }
}
