/*
 * Lists the user's diary feedbacks as one text row each. The list is fetched again every time the
 * screen resumes, with this activity as the callback. The reply replaces the adapter's rows and
 * decides whether the message view shows the error or the empty text.
 */
package com.galvemex.phonak.dsapp.views.hearingdiary.hearingdiary;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.distancesupport.common.dto.FeedbackInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.emonitor.ReadFeedbacksCallback;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.phonak.dsapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The hearing diary: the user's feedbacks as the e-monitor backend holds them.
 */
public class FeedbackListActivity extends AppCompatActivity implements ReadFeedbacksCallback {

    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.feedback_list)).setAdapter(adapter);
        emptyText = findViewById(R.id.feedback_list_empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, so coming back to the screen shows the current entries.
        Factory.instance.getEmonitor().readFeedbacks(this);
    }

    @Override
    public void readFeedbacksCompleted(List<FeedbackInfo> feedbackInfos, MyPhonakError error) {
        // Cleared first, so a failed reload does not leave stale rows under the error message.
        adapter.clear();
        // A null list is handled the same way as an error.
        if (error != null || feedbackInfos == null) {
            emptyText.setText(R.string.diaryui_feedbacks_error);
        } else {
            for (FeedbackInfo feedback : feedbackInfos) {
                // Each row is the diaryui_feedback_row format filled with topic, situation and
                // rating, in that order.
                adapter.add(getString(R.string.diaryui_feedback_row, feedback.getTopic(), feedback.getSituation(),
                        feedback.getRating()));
            }
            emptyText.setText(R.string.diaryui_feedbacks_empty);
        }
        // The message view shows only when there are no rows: the empty text after a successful
        // reply with no entries, the error text after a failure.
        emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
