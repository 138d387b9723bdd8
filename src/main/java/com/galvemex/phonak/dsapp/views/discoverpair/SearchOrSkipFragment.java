package com.galvemex.phonak.dsapp.views.discoverpair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvemex.phonak.dsapp.R;

/**
 * First step of discover and pair: start the search or ask for help. Its buttons call the
 * activity's onClick (android:onClick in the layout).
 */
public class SearchOrSkipFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_or_skip, container, false);
    }
}
