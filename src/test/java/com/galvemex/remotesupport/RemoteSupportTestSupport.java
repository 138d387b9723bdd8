/*
 * Sets up the remote-support objects for Robolectric tests over simulated hearing aids and runs
 * the main looper until conditions hold. start clears the device-core singletons and simulated
 * aids, builds the managers and hands them to Factory.set. withBackend, called after start, starts
 * the backend with signaling endpoints and writes its URL into Factory's configuration. The static
 * await helpers poll a condition while advancing the main looper, and scanBoth and pairBoth build
 * on them to get both aids found and paired, so Factory must be set before either is used.
 */
package com.galvemex.remotesupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galvemex.mobilecore.AnalyticsLoggerServiceImpl;
import com.galvemex.mobilecore.BluetoothAdapterServiceImpl;
import com.galvemex.mobilecore.DeviceDiscoveryServiceImpl;
import com.galvemex.mobilecore.DeviceSerializerImpl;
import com.galvemex.mobilecore.MobileCoreImpl;
import com.galvemex.mobilecore.PairingServiceImpl;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.manager.ds.conference.ConferenceManagerDS;
import com.galvemex.remotesupport.manager.ds.fitting.FittingManagerDS;
import com.galvemex.remotesupport.manager.ds.presence.PresenceManagerDS;
import com.galvemex.remotesupport.manager.mobilecore.MobileCoreManager;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.remotesupport.model.pairing.PairingObserver;
import com.galvemex.remotesupport.model.scan.ScanObserver;
import com.galvemex.remotesupport.model.scan.ScannedDevice;
import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.simdevice.SimHearingAids;
import com.galvemex.simdevice.SimRemoteControlCore;
import com.galvemex.standin.backend.BackendStandIn;
import com.galvemex.standin.backend.SignalingEndpoints;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Builds the remote-support managers and models as ModelManager does (Factory.set) over the
 * simulated pair of hearing aids, and the backend stand-in with its signaling endpoints.
 */
public final class RemoteSupportTestSupport {

    public MobileCoreManager mobileCoreManager;
    /** Analytics events the mobile core forwarded to the listener ModelManager would be. */
    public final List<String> analyticsEvents = new java.util.concurrent.CopyOnWriteArrayList<>();
    public BackendStandIn backend;
    public SignalingEndpoints signaling;

    /** Fresh device core, simulated pair and factory objects. */
    public static RemoteSupportTestSupport start() {
        resetDeviceCore();

        RemoteSupportTestSupport support = new RemoteSupportTestSupport();
        Context context = RuntimeEnvironment.getApplication();
        ConferenceManagerDS conferenceManagerDS = new ConferenceManagerDS(context);
        // The listener records only the event name; its parameters are dropped.
        support.mobileCoreManager = new MobileCoreManager(context, (event, params) -> support.analyticsEvents.add(event));
        FittingManagerDS fittingManagerDS = new FittingManagerDS();
        PresenceManagerDS presenceManagerDS = new PresenceManagerDS();
        MobileCoreManager mobileCoreManager = support.mobileCoreManager;
        // The same MobileCoreManager fills four of the eight argument positions of Factory.set.
        Factory.set(context, conferenceManagerDS, mobileCoreManager, fittingManagerDS, mobileCoreManager, mobileCoreManager, presenceManagerDS, mobileCoreManager);
        return support;
    }

    /** The device core keeps process-wide singletons: start it afresh over factory-new aids. */
    public static void resetDeviceCore() {
        MobileCoreImpl.Companion.setInstance(null);
        DeviceDiscoveryServiceImpl.Companion.setInstance(null);
        PairingServiceImpl.Companion.setInstance(null);
        AnalyticsLoggerServiceImpl.Companion.setInstance(null);
        BluetoothAdapterServiceImpl.Companion.setInstance(null);
        DeviceSerializerImpl.Companion.setInstance(null);
        // This runs after the six setInstance(null) calls, so the aids are reset with the core
        // instances already cleared.
        SimHearingAids.reset();
    }

    /** Starts the backend stand-in with signaling and points the remote-support configuration at it. */
    public RemoteSupportTestSupport withBackend() throws IOException {
        backend = BackendStandIn.start();
        signaling = new SignalingEndpoints();
        backend.add(signaling);
        // setParameter takes the value first and the key second.
        Factory.getConfiguration().setParameter(signalingUrl(), "ESOL_SIGNALING_URL");
        Factory.getConfiguration().setParameter("instance-1", "DSM_PARAM_PRESENCE_INSTANCE_ID_KEY");
        return this;
    }

    public String signalingUrl() {
        // The signaling path is appended to the backend's base URL, and this is the value written
        // under ESOL_SIGNALING_URL.
        return backend.baseUrl() + "/signaling";
    }

    public void stop() {
        // The null check lets stop run in tests that never called withBackend.
        if (backend != null) {
            backend.stop();
        }
    }

    /** Runs the main looper until the condition holds (30 s at most; the aids take seconds to answer). */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        // The condition is checked before any looper work, so one that already holds returns at
        // once.
        while (!condition.getAsBoolean()) {
            // The deadline is wall-clock time, and exceeding 30 000 ms fails the test with this
            // message.
            assertTrue("condition not reached in time", System.currentTimeMillis() < deadline);
            // idleFor advances the paused main looper's clock by 50 ms and runs what falls due;
            // the 10 ms sleep then gives other threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the simulated remote-control core's queue and the main looper until the condition holds. */
    public static void awaitOnTheAids(BooleanSupplier condition) {
        await(() -> {
            // latest() is null until a simulated core exists, and in that case only the main
            // looper is run.
            if (SimRemoteControlCore.latest() != null) {
                // Draining the simulated core's queue before idling the main looper lets anything
                // it posted there run in the same pass, before the condition is checked.
                SimRemoteControlCore.latest().waitUntilIdle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    /** Scans until both simulated aids are found, then stops the scan (pairing needs it stopped). */
    public static Map<String, ScannedDevice> scanBoth() {
        Map<String, ScannedDevice> found = new ConcurrentHashMap<>();
        ScanObserver observer = new ScanObserver() {
            @Override
            public boolean initializeScan(GeneralState generalState, ArrayList<ScannedDevice> scannedDevices) {
                return true;
            }

            @Override
            public void onDidChangeScan(GeneralState generalState, RemoteSupportError error) {
            }

            @Override
            public void onDidAdd(ScannedDevice scannedDevice) {
                // Devices are keyed by serial number, so an aid reported twice counts once toward
                // the two awaited.
                found.put(scannedDevice.getSerialNumber(), scannedDevice);
            }

            @Override
            public void onDidRemove(ScannedDevice scannedDevice) {
            }

            @Override
            public void onDidPressButton(ScannedDevice scannedDevice) {
            }
        };
        Factory.getScan().bindObserver(observer);
        // Waits until two distinct serial numbers are known, failing after 30 s.
        await(() -> found.size() == 2);
        Factory.getScan().unbindObserver(observer);
        return found;
    }

    /** Scans and pairs both aids through Pairing, one after the other; returns the observer's record. */
    public static PairingRecord pairBoth() {
        Map<String, ScannedDevice> scanned = scanBoth();
        PairingRecord record = new PairingRecord();
        Factory.getPairing().bindObserver(record);
        for (ScannedDevice scannedDevice : scanned.values()) {
            // before is the count prior to this pair call, and the await needs exactly one more
            // added device. Pairings therefore run one at a time, and a failed pairing, which only
            // adds to failures, ends in the 30 s timeout.
            int before = record.added.size();
            Factory.getPairing().pair(scannedDevice);
            await(() -> record.added.size() == before + 1);
        }
        return record;
    }

    /** Records what a PairingObserver is told. */
    public static final class PairingRecord implements PairingObserver {
        /**
         * added and rendezvousIds grow together in didAddPairedDevice, so equal indexes belong to
         * the same pairing.
         */
        public final List<Device> added = new ArrayList<>();
        public final List<String> rendezvousIds = new ArrayList<>();
        public final List<Device> removed = new ArrayList<>();
        public final List<RemoteSupportError> failures = new ArrayList<>();

        @Override
        public boolean initializePairing(List<Device> devices) {
            return true;
        }

        @Override
        public void didAddPairedDevice(Device device, String rendezvousId) {
            added.add(device);
            rendezvousIds.add(rendezvousId);
        }

        @Override
        public void didRemovePairedDevice(Device device) {
            removed.add(device);
        }

        @Override
        public void didFailPairScannedDevice(ScannedDevice scannedDevice, RemoteSupportError error) {
            // Only the error is kept; the scanned device is not recorded.
            failures.add(error);
        }
    }
}
