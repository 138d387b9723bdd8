package com.galvemex.phonak.dsapp.views.hearingaids.statistics;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.phonak.dsapp.R;

/**
 * Hosts {@link StatisticsFragment} (a fragment tag in its layout).
 */
public class StatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
    }
}
