/*
 * Checks the flow while Bluetooth is off. Once the reachability model sees the adapter disabled, a
 * BluetoothOffManager starts BluetoothActivity, which back does not close. The activity's button
 * first switches Bluetooth on; once its text changes to the next label, a second press closes the
 * screen. Each adapter change is announced with an ACTION_STATE_CHANGED broadcast.
 */
package com.galvemex.phonak.dsapp.views.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.Button;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.phonak.dsapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothOffGuardTest {

    private DistanceSupportFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /** The system tells the app that the adapter changed its state. */
    private void bluetoothStateChanged() {
        fixture.context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Test
    public void whileBluetoothIsOffAScreenAsksForItAndSwitchesItOn() {
        // Disables the adapter and announces the change, then waits until the reachability model
        // reports Bluetooth as unreachable.
        BluetoothAdapter.getDefaultAdapter().disable();
        bluetoothStateChanged();
        DistanceSupportFixture.await(() -> !Factory.instance.getReachability().getBluetoothReachability());

        // Only constructed; the activity it starts is read from Robolectric's started-activity
        // queue, polling until it appears.
        new BluetoothOffManager(fixture.context);
        Intent[] started = new Intent[1];
        DistanceSupportFixture.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(BluetoothActivity.class.getName(), started[0].getComponent().getClassName());

        // Built from the intent that was actually started, so any extras it carries reach the
        // activity.
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class, started[0]).setup().get();
        activity.onBackPressed();
        // Back does not finish the screen while Bluetooth is off.
        assertFalse(activity.isFinishing());
        Button button = activity.findViewById(R.id.button);
        button.performClick();
        // The first click switches the adapter on; the broadcast then tells the app, and the
        // button text changes to the next label.
        DistanceSupportFixture.await(() -> BluetoothAdapter.getDefaultAdapter().isEnabled());
        bluetoothStateChanged();
        DistanceSupportFixture.await(() -> button.getText().toString().equals(activity.getString(R.string.bluetooth_next_button)));
        // A second click, with Bluetooth on, finishes the screen.
        button.performClick();
        assertTrue(activity.isFinishing());
    }
}
