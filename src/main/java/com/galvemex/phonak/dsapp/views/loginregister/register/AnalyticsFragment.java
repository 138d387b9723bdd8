/*
 * Lets the user switch usage and behavioural data collection on or off. Both switches start from
 * the stored preferences. Continue writes both choices back, passes the usage choice to the
 * logger, and then calls the host's Callback.
 */
package com.galvemex.phonak.dsapp.views.loginregister.register;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvemex.distancesupport.common.preferences.AnalyticsPreferences;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.phonak.dsapp.R;

/**
 * The data-collection choice: usage data and behavioural data, each on or off. Continue stores
 * both, applies the usage choice to the logger and hands on to the host's Callback.
 */
public class AnalyticsFragment extends Fragment {

    public interface Callback {
        void onAnalyticsContinue();
    }

    private Callback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement Callback; otherwise this cast throws ClassCastException
        // on attach.
        callback = (Callback) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analytics, container, false);
        CompoundButton usage = view.findViewById(R.id.analytics_usage_switch);
        CompoundButton behavioural = view.findViewById(R.id.analytics_behavioural_switch);
        // The initial states come from preferences, so coming back to this screen shows the last
        // stored choice.
        usage.setChecked(AnalyticsPreferences.isAnalyticsUsageDataCollectionEnabled(inflater.getContext()));
        behavioural.setChecked(AnalyticsPreferences.isAnalyticsBehaviouralDataCollectionEnabled(inflater.getContext()));
        view.findViewById(R.id.analytics_continue_button).setOnClickListener(v -> {
            Context context = v.getContext();
            // The switch states are read when Continue is tapped, not when the view was built.
            AnalyticsPreferences.setIsAnalyticsUsageDataCollectionEnabled(context, usage.isChecked());
            AnalyticsPreferences.setIsAnalyticsBehaviouralDataCollectionEnabled(context, behavioural.isChecked());
            // Only the usage choice is passed to the logger; the behavioural choice is only
            // stored.
            Factory.instance.getLogger().setAnalyticsEnabled(usage.isChecked());
            // The host is told last, after both choices are saved.
            callback.onAnalyticsContinue();
        });
        return view;
    }
}
