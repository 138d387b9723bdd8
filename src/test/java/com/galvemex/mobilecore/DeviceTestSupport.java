/*
 * Helpers for device-core tests on Robolectric's main looper. boot clears the core's process-wide
 * singletons and the simulated aids, then builds a fresh MobileCore. discoverBoth, pair and
 * pairBoth drive discovery and pairing by running queued main-looper work with idle, so their
 * results are ready when they return. Events and connect turn connection callbacks into a queue
 * the test can wait on, with a 5 s limit per awaited event.
 */
package com.galvemex.mobilecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.galvemex.remotesupport.manager.mobilecore.infodata.InfoDbGlue;
import com.galvemex.simdevice.SimHearingAids;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Boots the device core on the main looper and brings the simulated pair to the wanted state. */
public final class DeviceTestSupport {

    private DeviceTestSupport() {
    }

    /** A fresh core (the core keeps process-wide singletons) over factory-new aids, with the app's info lookup. */
    public static MobileCore boot() {
        // Each singleton is cleared so that MobileCore.get creates new services instead of reusing
        // ones from an earlier test.
        MobileCoreImpl.Companion.setInstance(null);
        DeviceDiscoveryServiceImpl.Companion.setInstance(null);
        PairingServiceImpl.Companion.setInstance(null);
        AnalyticsLoggerServiceImpl.Companion.setInstance(null);
        BluetoothAdapterServiceImpl.Companion.setInstance(null);
        DeviceSerializerImpl.Companion.setInstance(null);
        // Also resets the simulated aids' state, such as pairable and connected.
        SimHearingAids.reset();
        return MobileCore.get(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()),
                new InfoDbGlue(RuntimeEnvironment.getApplication()));
    }

    public static void idle() {
        // Runs every task queued on the main looper; all core callbacks are posted there through
        // the Handler passed in boot.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scans until both aids are found, then stops. */
    public static List<DiscoveredDevice> discoverBoth(MobileCore core) {
        List<DiscoveredDevice> found = new ArrayList<>();
        core.getDiscoveryService().start(new DeviceDiscoveryService.DiscoveredDeviceListener() {
            @Override
            public void onDeviceDiscovered(DiscoveredDevice discoveredDevice) {
                found.add(discoveredDevice);
            }

            @Override
            public void onDeviceButtonPressed(DiscoveredDevice discoveredDevice) {
            }

            @Override
            public void onDeviceDisappeared(DiscoveredDevice discoveredDevice) {
            }
        });
        // Discovery results are delivered only while the looper runs, so the found list is
        // complete only after this call.
        idle();
        core.getDiscoveryService().stop();
        // Exactly two devices are expected, one per aid; anything else fails the calling test.
        assertEquals(2, found.size());
        return found;
    }

    /** Pairing result: a Device, or the failure as "serial:reason". */
    public static Object pair(MobileCore core, DiscoveredDevice discoveredDevice) {
        // Stays null if neither callback ran during idle.
        Object[] result = new Object[1];
        core.getPairingService().startPairing(discoveredDevice, new PairingService.PairingListener() {
            @Override
            public void onPairingSuccess(Device device) {
                result[0] = device;
            }

            @Override
            public void onPairingFailed(String serialNumber, PairingService.PairingFailedReason reason) {
                // A failure becomes a string such as "<serial>:RemoteNotPairable", which lets
                // tests compare it with assertEquals.
                result[0] = serialNumber + ":" + reason;
            }
        });
        idle();
        return result[0];
    }

    public static List<Device> pairBoth(MobileCore core) {
        List<Device> devices = new ArrayList<>();
        for (DiscoveredDevice discoveredDevice : discoverBoth(core)) {
            // The cast throws ClassCastException if pairing returned the failure string instead of
            // a device.
            devices.add((Device) pair(core, discoveredDevice));
        }
        return devices;
    }

    public static OpenOptions options() {
        // The standard connection options used by every client; MobileCoreTest builds a variant
        // that differs in the fourth and seventh arguments.
        return new OpenOptions(OpenOptions.ConnectionMode.Standard, 28, 11, false,
                new OpenOptions.ConnectionObject(1, (short) 10, (short) 10,
                        OpenOptions.ConfidentialityLevel.HealthData, OpenOptions.IntegrityLevel.NothingCritical),
                false, false, true);
    }

    /** Records the connection events of one client as "onConnected", "onDisconnected:LocalTerminated", ... */
    public static final class Events implements ConnectionManager.ConnectionObserver {
        /**
         * Thread-safe, because callbacks may arrive on other threads while the test blocks in
         * poll.
         */
        public final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        @Override
        public void onConnecting(Device device) {
            queue.add("onConnecting");
        }

        @Override
        public void onConnected(Device device) {
            queue.add("onConnected");
        }

        @Override
        public void onDisconnecting(Device device) {
            queue.add("onDisconnecting");
        }

        @Override
        public void onDisconnected(Device device, DisconnectReason reason) {
            queue.add("onDisconnected:" + reason);
        }

        @Override
        public void onConnectionFailed(Device device, ConnectionFailureReason reason) {
            queue.add("onConnectionFailed:" + reason);
        }

        @Override
        public void onOpenOptionsChanged(Device device, OpenOptions openOptions) {
        }

        /** Waits for the event, skipping the ones before it. */
        public void await(String event) throws InterruptedException {
            // One 5 s deadline covers the whole wait, not each individual poll.
            long deadline = System.currentTimeMillis() + 5000;
            String next;
            do {
                // Math.max keeps the timeout at least 1 ms once the deadline has passed, so each
                // poll still returns.
                next = queue.poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } while (next != null && !next.equals(event));
            // If time ran out, next is null and the assertion fails naming the awaited event.
            assertEquals(event, next);
        }
    }

    /** Connects the device for a new client and waits until it is connected. */
    public static Events connect(Device device) throws InterruptedException {
        Events events = new Events();
        // A valid handle is positive; it is checked only after the connection is confirmed.
        int handle = device.requestConnection(options(), events);
        events.await("onConnected");
        assertTrue(handle > 0);
        return events;
    }
}
