/*
 * Home screen for remote support, showing a start button, an offline banner with a details dialog,
 * and a child pager of tips. It reflects the connectivity reported by RemoteSupportHomePresenter,
 * which calls showOffline or showOnline to toggle the banner and the start button in opposite
 * directions. Starting a call opens ConferenceActivity with this fragment's arguments copied in as
 * extras. The presenter's reachability binding lasts from onCreateView to onDestroyView, where it
 * is released together with any open dialog.
 */
package com.galvemex.phonak.dsapp.views.remotesupport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.commonui.dialog.Popup;
import com.galvemex.phonak.dsapp.views.conference.view.ConferenceActivity;
import com.galvemex.phonak.dsapp.views.pager.PagerFragment;

public class RemoteSupportHomeFragment extends Fragment implements RemoteSupportHomeContract.View, Popup.DialogListener {

    private String TAG = RemoteSupportHomeFragment.class.getName();
    private Button startButton;
    private LinearLayout offlineLayout;
    private RemoteSupportHomePresenter presenter;
    /**
     * Holds the offline details dialog while it is showing, so it can be dismissed from the button
     * callback or when the view is destroyed.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_remotesupport_home, container, false);

        startButton = view.findViewById(R.id.btn_start);
        startButton.setOnClickListener(v -> startConferenceActivity());

        final TextView detailsButton = view.findViewById(R.id.btn_details);
        detailsButton.setOnClickListener(v -> {
            dialog = getOfflineDialog();
            dialog.show();
        });

        offlineLayout = view.findViewById(R.id.offline);

        PagerFragment fragment = new PagerFragment();
        Bundle args = new Bundle();
        // Values are laid out in groups of three (title string, body string, raw resource), giving
        // three groups here.
        args.putIntArray("PAGER_ARRAY", new int[] {
                R.string.home_calendar_title,
                R.string.home_calendar_body,
                R.raw.home_calendar,
                R.string.home_battery_title,
                R.string.home_battery_body,
                R.raw.home_battery,
                R.string.home_connection_title,
                R.string.home_connection_body,
                R.raw.home_wifi,
        });
        args.putBoolean("SHOULD_SHOW_SLIDE_SHOW", true);
        fragment.setArguments(args);
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container_for_pager, fragment).commit();

        // Created last because binding to reachability can lead to showOffline or showOnline, and
        // those use the views assigned above.
        presenter = new RemoteSupportHomePresenter(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView()");
        if (presenter != null) {
            // Unbinding stops reachability callbacks from reaching this fragment's destroyed
            // views.
            presenter.destroyPresenter();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void showOffline() {
        updateLinearLayout(true);
        updateStartButton(false);
    }

    @Override
    public void showOnline() {
        updateLinearLayout(false);
        updateStartButton(true);
    }

    private void updateStartButton(Boolean isVisible) {
        // INVISIBLE keeps the button's space in the layout, whereas the offline banner uses GONE
        // and takes no space when hidden.
        startButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateLinearLayout(Boolean show) {
        offlineLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void startConferenceActivity() {
        Intent intent = new Intent(getActivity(), ConferenceActivity.class);
        // Arguments are set when the activity builds this fragment from loaded invites, and they
        // carry the subscription id list to ConferenceActivity.
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        startActivity(intent);
    }

    private AlertDialog getOfflineDialog() {
        Popup popup = new Popup(getActivity(),
                R.layout.dialog_alert_1_button_green,
                R.drawable.icon_warning,
                R.string.offline_alert_title,
                R.string.offline_alert_message,
                R.string.offline_alert_button,
                this);

        return popup.createDialog();
    }

    @Override
    public void onPositiveButtonClicked() {
        // Clearing the reference keeps onDestroyView from dismissing the same dialog again.
        dialog.dismiss();
        dialog = null;
    }

    @Override
    public void onNegativeButtonClicked() {
        // no action is required
    }
}
