/*
 * Shows the hearing aids' average daily wearing time and the date of the last statistics reset.
 * onStart asks the monitoring model for wearing times per device, averages them into hours per day
 * and stores the result with a reset date in fields. updateUI renders those fields, so
 * placeholders appear until the first read succeeds. onStop cancels pending wearing-time reads.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.statistics;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.remotesupport.common.dto.MonitoringWearingTime;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.remotesupport.model.monitoring.Monitoring;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class StatisticsFragment extends Fragment {

    private static final String TAG = StatisticsFragment.class.getSimpleName();

    private static final int HOURS_PER_DAY = 24;
    private static final int SECONDS_PER_DAY = 24 * 60 * 60;

    private TextView tvBody;
    private TextView tvFootnote;

    /**
     * Kept outside the view, so values from an earlier read are shown again when the view is
     * recreated.
     */
    private Double averageWearingTime = null;
    private Date lastResetDate = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);
        tvBody = view.findViewById(R.id.statistics_wearingtime_body_text_view);
        tvFootnote = view.findViewById(R.id.statistics_wearingtime_footnote_text_view);
        // Renders placeholders or cached values at once, before any read has completed.
        updateUI();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Factory.getMonitoring().readWearingTime(wearingTimes -> {
            // An empty result is logged and leaves the earlier values on screen; it also keeps
            // getAverageWearingTime from dividing by zero.
            if (wearingTimes.isEmpty()) {
                Log.e(TAG, "Failed to read wearing time");
                return;
            }

            averageWearingTime = getAverageWearingTime(wearingTimes, new Date());
            lastResetDate = getLastResetDate(wearingTimes);
            updateUI();
        });
    }

    @Override
    public void onStop() {
        Factory.getMonitoring().cancelRequestsOfType(Monitoring.RequestType.READ_WEARING_TIME);
        super.onStop();
    }

    private Spannable getSpannable(String value, String unit) {
        String text = value + unit;
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new RelativeSizeSpan(1f), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The number keeps full size and the unit is drawn at 30%. For example, "7.5" with unit
        // "h" spans 0 to 3 at 1.0 and 3 to 4 at 0.3.
        spannable.setSpan(new RelativeSizeSpan(0.3f), value.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private Date getLastResetDate(Map<String, MonitoringWearingTime> wearingTimes) {
        Date lastResetDate = null;
        // Each pass overwrites the result, so the reset date of the last entry in map iteration
        // order wins, and it may be null.
        for (MonitoringWearingTime wearingTime : wearingTimes.values()) {
            lastResetDate = wearingTime.getLastResetDate();
        }
        return lastResetDate;
    }

    /**
     * Calculates the daily average wearing time since the date of the last reset,
     * which internally is being reported in total number of seconds.
     *
     * @return the average time spent wearing in hours
     */
    private double getAverageWearingTime(Map<String, MonitoringWearingTime> wearingTimes, Date currentDate) {
        double overallAverage = 0;
        for (Map.Entry<String, MonitoringWearingTime> entry : wearingTimes.entrySet()) {
            double value = getAverageWearingTimeForDevice(entry.getValue(), currentDate);
            Log.d(TAG, "Average wearing time for " + entry.getKey() + " is " + value + " h/day");
            overallAverage += value;
        }
        // Plain mean over devices; a device that returned 0 still counts. For example, 8 h and 6 h
        // give 7 h.
        return overallAverage / wearingTimes.size();
    }

    private double getAverageWearingTimeForDevice(MonitoringWearingTime wearingTime, Date currentDate) {
        Date resetDate = wearingTime.getLastResetDate();
        // A missing reset date or one in the future counts as 0 hours.
        if (resetDate == null || resetDate.after(currentDate)) {
            return 0;
        }
        // The millisecond difference is divided as a long, so fractions of a second are dropped.
        double secondsSinceReset = (currentDate.getTime() - resetDate.getTime()) / 1000;
        // Wearing time is capped at the real time elapsed since the reset.
        double totalSeconds = Math.min(wearingTime.getSecondsSinceLastReset(), secondsSinceReset);
        // One extra day is added to the denominator. For example, a reset two days ago gives
        // 172800 s; with 86400 s worn this is 86400 / 259200, one third, so 8 h/day.
        double percentage = totalSeconds / (secondsSinceReset + SECONDS_PER_DAY);
        // Capping the fraction at 1 keeps the result at no more than 24 hours.
        return Math.min(1, percentage) * HOURS_PER_DAY;

    }

    private void updateUI() {
        updateAverageWearingTime();
        updateLastResetDate();
    }

    private void updateAverageWearingTime() {
        // Formats with the default locale, so the decimal separator depends on the device
        // settings.
        String averageWearingTimeText = averageWearingTime != null ? String.format("%.1f", averageWearingTime) : "_._";
        String unitStatistics = getString(R.string.ha_my_statistics_wearingtime_unit);

        tvBody.setText(getSpannable(averageWearingTimeText, unitStatistics));
    }

    private void updateLastResetDate() {
        String resetDateText = "__.__.____";
        if (lastResetDate != null) {
            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            resetDateText = formatter.format(lastResetDate);
        }

        tvFootnote.setText(
                getString(R.string.ha_my_statistics_footer) + " (" +resetDateText + ")");
    }

}
