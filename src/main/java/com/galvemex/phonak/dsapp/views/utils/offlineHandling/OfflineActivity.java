/*
 * Builds the offline screen from the int extras set by getOfflineActivityIntent and finishes on
 * the first online report from ReachabilityPresenter. A value of 0 in the theme or title extra
 * keeps the default theme or title. The close button and back both go through onBackPressed. The
 * presenter is created in onCreate and released in onDestroy, so online reports arrive only while
 * this activity exists.
 */
package com.galvemex.phonak.dsapp.views.utils.offlineHandling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.phonak.dsapp.R;

/**
 * Stands over a screen that needs the internet while the phone is offline. It closes by itself,
 * with RESULT_OK, once the phone is online again; closing it by hand returns RESULT_CLOSE_CALLER,
 * so that the screen below closes as well.
 */
public class OfflineActivity extends AppCompatActivity implements ReachabilityPresenter.InternetOnOfflineView {

    /**
     * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell the outcomes
     * apart in onActivityResult.
     */
    public static final int RESULT_CLOSE_CALLER = 10001;

    private static final String EXTRA_OFFLINE_BODY = "OFFLINE_BODY";
    private static final String EXTRA_TITLE = "TITLE";
    private static final String EXTRA_THEME = "THEME";

    private ReachabilityPresenter reachabilityPresenter;

    public static Intent getOfflineActivityIntent(Context context, int offlineBody, int title, int theme) {
        return new Intent(context, OfflineActivity.class)
                .putExtra(EXTRA_OFFLINE_BODY, offlineBody)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_THEME, theme);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // setTheme runs before super.onCreate and setContentView; later, the layout would already
        // be inflated with the manifest theme.
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        int title = getIntent().getIntExtra(EXTRA_TITLE, 0);
        ((TextView) findViewById(R.id.offline_title)).setText(title != 0 ? title : R.string.offline_title);
        ((TextView) findViewById(R.id.offline_body)).setText(getIntent().getIntExtra(EXTRA_OFFLINE_BODY, 0));
        // The close button shares the back path, so both end with RESULT_CLOSE_CALLER.
        findViewById(R.id.offline_close_button).setOnClickListener(v -> onBackPressed());
        reachabilityPresenter = new ReachabilityPresenter(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter created in onCreate before the activity goes away.
        reachabilityPresenter.destroyPresenter();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CLOSE_CALLER);
        finish();
    }

    @Override
    public void onInternetOnline() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Being offline needs no action, because this screen is already showing.
     */
    @Override
    public void onInternetOffline() {
    }

    @Override
    public void initialOfflineState(boolean offline) {
    }
}
