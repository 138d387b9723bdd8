/*
 * Shows a closing screen whose title, texts, image and button visibility all arrive as intent
 * extras. Callers build the intent with getThankyouActivityIntent, which writes each value under a
 * private key. onCreate reads the same keys back, so the two must stay in step. Done simply
 * finishes this activity and returns to the one below it.
 */
package com.galvemex.phonak.dsapp.views.hearingdiary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.phonak.dsapp.R;

/**
 * Closing screen with a title, subtitle, body and image, e.g. when feedback could not be sent. Done
 * goes back to the screen that opened it.
 */
public class ThankyouActivity extends AppCompatActivity {

    /**
     * These keys are shared only by the builder and onCreate; renaming one on only one side makes
     * that value fall back to its default when read.
     */
    private static final String TITLE = "TITLE";
    private static final String SUBTITLE = "SUBTITLE";
    private static final String BODY = "BODY";
    private static final String IMAGE = "IMAGE";
    private static final String SHOW_DONE_BUTTON = "SHOW_DONE_BUTTON";
    private static final String SHOW_SURVEY_BUTTON = "SHOW_SURVEY_BUTTON";

    /**
     * Title and image are resource ids, while subtitle and body are passed as plain strings and
     * shown as given.
     */
    public static Intent getThankyouActivityIntent(Context context, @StringRes int title, String subtitle, String body,
                                                   @DrawableRes int image, boolean showDoneButton,
                                                   boolean showSurveyButton) {
        return new Intent(context, ThankyouActivity.class)
                .putExtra(TITLE, title)
                .putExtra(SUBTITLE, subtitle)
                .putExtra(BODY, body)
                .putExtra(IMAGE, image)
                .putExtra(SHOW_DONE_BUTTON, showDoneButton)
                .putExtra(SHOW_SURVEY_BUTTON, showSurveyButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.thankyou_title)).setText(intent.getIntExtra(TITLE, 0));
        ((TextView) findViewById(R.id.thankyou_subtitle)).setText(intent.getStringExtra(SUBTITLE));
        ((TextView) findViewById(R.id.thankyou_body)).setText(intent.getStringExtra(BODY));
        ((ImageView) findViewById(R.id.thankyou_image)).setImageResource(intent.getIntExtra(IMAGE, 0));
        View done = findViewById(R.id.button_done);
        // Done is shown unless turned off (the read default is true), and the survey button stays
        // hidden unless asked for (the default is false). An intent that carries neither flag
        // therefore shows Done alone.
        done.setVisibility(intent.getBooleanExtra(SHOW_DONE_BUTTON, true) ? View.VISIBLE : View.GONE);
        done.setOnClickListener(v -> finish());
        findViewById(R.id.button_survey)
                .setVisibility(intent.getBooleanExtra(SHOW_SURVEY_BUTTON, false) ? View.VISIBLE : View.GONE);
    }
}
