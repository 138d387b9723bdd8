/*
 * Shows a waiting screen with a running spinner and a cancel button, and forwards a cancel tap to
 * the hosting activity. The host is captured in onAttach and dropped in onDetach, so the click
 * handler relies on the fragment being attached.
 */
package com.galvemex.phonak.dsapp.views.conference.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.commonui.spinner.DefaultSpinner;
import com.galvemex.phonak.dsapp.views.conference.ConferenceContract;

public class WaitFragment extends Fragment {

    private ConferenceContract.Activity.WaitFragmentCallback callback;
    private Button cancelButton;
    private DefaultSpinner spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wait, container, false);
        cancelButton = v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v1 -> onCancelButton());
        spinner = v.findViewById(R.id.wait_spinner);
        spinner.start();
        return v;
    }

    private void onCancelButton() {
        callback.onCancelButtonClicked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement WaitFragmentCallback, otherwise this cast throws
        // ClassCastException when the fragment is attached.
        callback = (ConferenceContract.Activity.WaitFragmentCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }
}
