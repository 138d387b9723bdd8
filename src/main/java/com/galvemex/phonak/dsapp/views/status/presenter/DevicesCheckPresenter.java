/*
 * Runs a DevicesChecker and shows or hides a check view from its verdict. Attaching a view creates
 * a new checker and starts it 500 ms later on the main looper, and detaching stops it. Both
 * checker callbacks go through setCheck. It shows the view at once for non-final states and hides
 * it 2 s after a pass, or 4 s after a failure or when there are no devices. hideContext is a
 * counter that cancels pending delayed hides whenever the visibility decision changes.
 */
package com.galvemex.phonak.dsapp.views.status.presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.phonak.dsapp.views.status.view.DevicesCheckView;

public class DevicesCheckPresenter implements DevicesChecker.Delegate {
    private static final String TAG = DevicesCheckPresenter.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private DevicesChecker devicesChecker;
    private DevicesCheckView view;
    private boolean hidden;
    private long hideContext;

    public void setView(DevicesCheckView view) {
        this.view = view;

        if (this.view != null) {
            devicesChecker = new DevicesChecker(DevicesCheckPresenter.this);
            // Marking the view as hidden lets the first non-final check state show it through
            // setCheck.
            hidden = true;
            // Bumping the counter cancels any hide still pending from an earlier attachment.
            hideContext++;
            handler.postDelayed(() -> {
                // A detach within the 500 ms nulls the checker, so the start is skipped.
                if (devicesChecker != null) {
                    devicesChecker.start();
                }
            }, 500L);
        } else {
            // Detaching requires an earlier attach, since devicesChecker is dereferenced without a
            // null check.
            devicesChecker.stop();
            devicesChecker = null;
        }
    }

    public void onDidResume() {
        Log.i(TAG, "onDidResume()");
    }

    public void onDidStop() {
        Log.i(TAG, "onDidStop()");
        devicesChecker.stop();
        hidden = true;
        // The increment discards delayed hides already posted before the immediate hide below.
        hideContext++;
        view.setHidden(true);
    }

    /* ---------------------------- DevicesChecker.Delegate ---------------------------- */

    @Override
    public void initializeCheck(DevicesChecker.State state) {
        setCheck(state);
    }

    @Override
    public void didChangeCheck(DevicesChecker.State state) {
        setCheck(state);
    }

    private void setCheck(DevicesChecker.State state) {
        Log.i(TAG, "setCheck() state=" + state);

        // STOPPED, STARTING, STARTED and STOPPING fall through the switch with shouldHide false,
        // so they show the view.
        boolean shouldHide = false;
        int hideMillis = 0;

        switch (state) {
        case STOPPED_PASSED:
            shouldHide = true;
            hideMillis = 2000;
            break;
        case STOPPED_FAILED:
        case STOPPED_NO_DEVICES:
            shouldHide = true;
            hideMillis = 4000;
            break;
        }

        if (shouldHide) {
            // If the view is already treated as hidden, no new timer is posted, so the first timer
            // keeps running.
            if (!hidden) {
                hidden = true;
                hideContext++;
                // Example: hideContext goes 3 to 4 and 4 is captured. If STARTED arrives before
                // the delay ends, the counter becomes 5, and the runnable sees 4 != 5 and does
                // nothing.
                final long thisHideContext = hideContext;
                handler.postDelayed(() -> {
                    if (thisHideContext == hideContext) {
                        if (devicesChecker != null) {
                            // The delayed hide also ends the check, so a final verdict stops
                            // observing the connection.
                            devicesChecker.stop();
                        }
                        if (view != null) {
                            view.setHidden(true);
                        }
                    }
                }, hideMillis);
            }
        } else {
            if (hidden) {
                hidden = false;
                hideContext++;
                view.setHidden(false);
            }
        }
    }
}
