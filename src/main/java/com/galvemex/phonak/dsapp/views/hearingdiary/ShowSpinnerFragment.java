/*
 * Shows a spinner that runs as soon as the view exists, optionally titled from a text-array
 * resource id passed in the arguments under "SPINNER_TITLES_RESOURCE".
 */
package com.galvemex.phonak.dsapp.views.hearingdiary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.spinners.SpinnerDoubleTextView;
import com.galvemex.phonak.dsapp.views.helper.spinners.SpinnerTextView;

/**
 * A running spinner with the titles of the string array given as "SPINNER_TITLES_RESOURCE".
 */
public class ShowSpinnerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_spinner, container, false);
        SpinnerDoubleTextView spinner = view.findViewById(R.id.spinner);
        // Without that key the spinner keeps the titles its layout gives it; the value is read as
        // a resource id, so it must name a text array.
        if (getArguments() != null && getArguments().containsKey("SPINNER_TITLES_RESOURCE")) {
            spinner.setTitles(getResources().getTextArray(getArguments().getInt("SPINNER_TITLES_RESOURCE")));
        }
        spinner.setSpinnerState(SpinnerTextView.SpinnerState.ON);
        return view;
    }
}
