/*
 * Sends Bluetooth broadcasts through Robolectric's application context and checks how the
 * receivers react. BondReceiver must report only bond changes of the device it watches.
 * BluetoothStackAdapterImpl must forward ACL disconnects to whatever callback its latest
 * initialize call supplied. Every broadcast is followed by idling the main looper, so the
 * receivers have run before anything is asserted.
 */
package com.galvemex.mobilecore.broadcastreceivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.galvemex.mobilecore.BluetoothStackAdapterImpl;
import com.galvemex.mobilecore.LogServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiversTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The two addresses differ only in their last byte; `other` is the device the receivers must
     * ignore or must no longer report.
     */
    private final BluetoothDevice aid = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    private final BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");

    private void bondState(BluetoothDevice device, int state) {
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
        // Broadcast delivery is queued on the main looper, so without this idle the receiver would
        // not yet have run when the next step or the assertion reads the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bondingOfTheWatchedDeviceIsReported() {
        List<String> reported = new ArrayList<>();
        new BondReceiver(new LogServiceImpl(), context, aid).registerObserver(
                (status, identity) -> reported.add(status + " " + identity.getAddress()));

        // Traced against the expected list, aid's first BONDING reports nothing. The BONDED for
        // `other` is filtered out. Aid's BONDED gives SUCCESS. The later BONDING again gives
        // nothing, and the final NONE after BONDING gives REMOTE_NOT_PAIRABLE.
        bondState(aid, BluetoothDevice.BOND_BONDING);
        bondState(other, BluetoothDevice.BOND_BONDED);
        bondState(aid, BluetoothDevice.BOND_BONDED);
        bondState(aid, BluetoothDevice.BOND_BONDING);
        bondState(aid, BluetoothDevice.BOND_NONE);

        assertEquals(Arrays.asList("SUCCESS 00:11:22:33:44:55", "REMOTE_NOT_PAIRABLE 00:11:22:33:44:55"), reported);
    }

    @Test
    public void aclDisconnectReachesTheStackAdaptersCallback() {
        List<BluetoothDevice> disconnected = new ArrayList<>();
        BluetoothStackAdapterImpl stack = new BluetoothStackAdapterImpl(new LogServiceImpl(), context, new Object());
        // The second argument is the disconnect callback; here it appends each disconnected device
        // to the list.
        stack.initialize(null, disconnected::add);

        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, aid));
        shadowOf(Looper.getMainLooper()).idle();
        // Re-initializing with a null callback replaces the earlier one, so the disconnect for
        // `other` below must not reach the list.
        stack.initialize(null, null);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(aid), disconnected);
    }
}
