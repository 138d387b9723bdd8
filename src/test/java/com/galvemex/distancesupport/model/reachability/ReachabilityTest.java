/*
 * Tests how Bluetooth state reaches a ReachabilityObserver, both the initial value and later
 * changes, and how a device without Bluetooth hardware is treated. The shadow adapter is enabled
 * before the fixture is built, so the app starts with Bluetooth on. A state change is simulated by
 * disabling the shadow adapter and then sending ACTION_STATE_CHANGED, in that order, so the
 * receiver reads the new state.
 */
package com.galvemex.distancesupport.model.reachability;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.manager.common.reachability.BluetoothReachabilityManagerCommon;
import com.galvemex.distancesupport.manager.reachability.BluetoothReachabilityManager;
import com.galvemex.distancesupport.model.factory.Factory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReachabilityTest {

    private DistanceSupportFixture fixture;

    @Before
    public void setUp() throws Exception {
        // This must run before the fixture is created, because the first value the observer gets
        // is expected to be true.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        fixture = new DistanceSupportFixture();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void bluetoothStateAndItsChangesReachTheObserver() {
        List<Boolean> bluetooth = new ArrayList<>();
        // Initial and changed Bluetooth states go into one list, so index 0 is the initial state
        // and index 1 is the first change.
        Factory.instance.getReachability().bindObserver(new ReachabilityObserver() {
            @Override
            public boolean initializeReachability(boolean bluetoothReachability, Reachability internetReachability,
                                                  String carrier, String technology) {
                bluetooth.add(bluetoothReachability);
                return true;
            }

            @Override
            public void didChangeInternetReachability(Reachability reachability, String carrier, String technology) {
            }

            @Override
            public void didChangeBluetoothReachability(boolean reachabiltiy) {
                bluetooth.add(reachabiltiy);
            }
        });
        // Asserted without waiting, so initializeReachability must already have been called by the
        // time bindObserver returns.
        assertEquals(Boolean.TRUE, bluetooth.get(0));

        // The adapter is disabled first and the broadcast sent afterwards; the broadcast itself
        // carries no state extras.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        fixture.context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        // The change is delivered asynchronously, so the test waits for the second entry before
        // reading it.
        await(() -> bluetooth.size() == 2);
        assertEquals(Boolean.FALSE, bluetooth.get(1));
        assertFalse(Factory.instance.getReachability().getBluetoothReachability());
    }

    @Test
    public void withoutBluetoothHardwareBluetoothCountsAsOff() {
        // Makes the platform report that no adapter is supported for the manager created below.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // A fresh manager is built directly on the fixture's context, so its initial reading
        // reflects the unsupported adapter rather than the state of the shared factory instance.
        BluetoothReachabilityManager.Inititalisation initialisation =
                new BluetoothReachabilityManagerCommon(fixture.context).addListener((reachability, error) -> { });
        assertFalse(initialisation.reachabiltiy);
    }
}
