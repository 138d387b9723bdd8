/*
 * Drives the Bluetooth-off guard end to end under Robolectric. The shadow adapter is switched off
 * before the fixture starts, and constructing BluetoothOffManager is then expected to launch
 * BluetoothActivity. The test builds that activity from the captured intent and taps its button to
 * enable the adapter. It then broadcasts the state change and waits for the button to turn into
 * the "next" action, whose tap finishes the activity. The fixture is created inside the test and
 * closed in tearDown.
 */
package com.galvemex.phonak.dsapp.views.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.Button;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.hearingaids.HearingAidsTestSupport;
import com.galvemex.remotesupport.RemoteSupportTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothOffTest {

    private DistanceSupportFixture fixture;

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void bluetoothOffBringsUpTheGuardAndSwitchingItOnClosesIt() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter keeps the reported state and the enabled flag apart, so both are set
        // to off, and this happens before the fixture starts so nothing sees Bluetooth on.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setEnabled(false);
        fixture = HearingAidsTestSupport.start();

        // The manager instance is not kept; the test only watches for the activity it starts,
        // polling with await because that start may come later.
        new BluetoothOffManager(application);
        RemoteSupportTestSupport.await(() -> shadowOf(application).peekNextStartedActivity() != null);
        // Unlike the peek used in the wait, getNextStartedActivity consumes the recorded intent.
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), started.getComponent().getClassName());

        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class, started).setup().get();
        Button button = activity.findViewById(R.id.button);
        assertEquals(activity.getString(R.string.bluetooth_activate_button), button.getText().toString());
        button.performClick();
        // The first click is expected to enable the adapter; await polls isEnabled until it flips.
        RemoteSupportTestSupport.await(adapter::isEnabled);
        // The system announces the new state.
        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));

        // The button must be enabled again and relabelled before the second click; otherwise that
        // click would still hit the activate action.
        RemoteSupportTestSupport.await(() -> button.isEnabled()
                && activity.getString(R.string.bluetooth_next_button).equals(button.getText().toString()));
        button.performClick();
        // The second click lands on the "next" action, which closes the guard.
        assertTrue(activity.isFinishing());
    }
}
