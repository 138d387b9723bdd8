package com.galvemex.phonak.dsapp.views.pairing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvemex.phonak.dsapp.R;

/**
 * A step of discover and pair whose OK button calls the activity's onClick (android:onClick in
 * the layout).
 */
public class PairingCompleteFragment extends Fragment {

    public static final String TAG = PairingCompleteFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pairing_complete, container, false);
    }
}
