/*
 * Tests the device core end to end against the simulated hearing aids: discovery and its
 * whitelist, Bluetooth on/off reporting, pairing and its failures, connections shared between
 * clients, object and file reads and writes, notifications, serialization, link loss and reboot.
 * Each test boots a fresh core. Callbacks are collected into lists or blocking queues and then
 * waited for, either with idle, with Events.await or with eventually, which polls a simulated
 * aid's state. ShadowMCBridge.latest() gives tests a way to inject link and table events into the
 * running bridge.
 */
package com.galvemex.mobilecore;

import static com.galvemex.mobilecore.DeviceTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import com.galvemex.simdevice.ShadowMCBridge;
import com.galvemex.simdevice.SimHearingAids;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MobileCoreTest {

    private MobileCore core;

    @Before
    public void setUp() {
        // A fresh core per test, so pairings and observers never carry over.
        core = boot();
    }

    @Test
    public void discoveryFindsBothAidsAsOneBinauralPair() {
        List<DiscoveredDevice> found = discoverBoth(core);

        // The left aid is found first, and both report the same non-null binaural group id.
        assertEquals(HDSide.Left, found.get(0).getDescriptor().getFittingSide());
        assertEquals(HDSide.Right, found.get(1).getDescriptor().getFittingSide());
        assertNotNull(found.get(0).getDescriptor().getBinauralGroupId());
        assertEquals(found.get(0).getDescriptor().getBinauralGroupId(), found.get(1).getDescriptor().getBinauralGroupId());
        assertTrue(core.getDiscoveryService().isBinauralSystem(found.get(0), found.get(1)));
    }

    @Test
    public void whitelistLimitsDiscoveryToTheNamesGiven() {
        List<DiscoveredDevice> found = new ArrayList<>();
        // The whitelist holds only the right aid's Bluetooth name, so the left one must be
        // filtered out.
        core.getDiscoveryService().setDiscoveryBluetoothNameWhitelist(new ArrayList<>(Collections.singletonList(SimHearingAids.right().bluetoothName)));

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
        idle();

        assertEquals(1, found.size());
        assertEquals(SimHearingAids.right().serialNumber, found.get(0).getDescriptor().getSerialNumber());
        // Discovery is never stopped here, so it must still be running after the one match.
        assertTrue(core.getDiscoveryService().isDiscoveryRunning());
    }

    @Test
    public void bluetoothTurnedOffIsReportedAndFailsDiscovery() {
        BluetoothAdapterService bluetooth = core.getBluetoothAdapterService();
        List<Object> reported = new ArrayList<>();
        // The method reference records the boolean power state, so booleans and failure reasons
        // share one list in the order they arrive.
        bluetooth.registerObserver(reported::add);
        core.getDiscoveryService().registerObserver(new DeviceDiscoveryService.DiscoveryStateObserver() {
            @Override
            public void onDiscoveryFailed(DiscoveryFailedReason reason) {
                reported.add(reason);
            }

            @Override
            public void onDiscoveryStateChanged(boolean running) {
            }
        });
        assertTrue(bluetooth.isEnabled());

        BluetoothAdapter.getDefaultAdapter().disable();
        // The broadcast carries previous and new state extras, ON to OFF.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        // Starts a scan with the adapter already off; the resulting failure lands after the
        // power-off entry.
        discoverNothing();

        // Order matters: the adapter observer hears false before discovery reports
        // BluetoothAdapterTurnedOff.
        assertEquals(Arrays.asList(false, DiscoveryFailedReason.BluetoothAdapterTurnedOff), reported);
        assertFalse(bluetooth.isEnabled());
        assertFalse(core.getDiscoveryService().isDiscoveryRunning());
    }

    @Test
    public void anObserverThatUnregistersWhenToldLeavesTheOthersTold() {
        BluetoothAdapterService bluetooth = core.getBluetoothAdapterService();
        List<Object> reported = new ArrayList<>();
        bluetooth.registerObserver(new BluetoothAdapterService.Observer() {
            @Override
            public void onBluetoothAdapterStateChanged(boolean powerOn) {
                reported.add("once");
                // Unregistering from inside the callback must not stop delivery to the observer
                // registered after it.
                bluetooth.unregisterObserver(this);
            }
        });
        bluetooth.registerObserver(reported::add);

        BluetoothAdapter.getDefaultAdapter().disable();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();

        // Each observer is told exactly once, in registration order.
        assertEquals(Arrays.asList("once", false), reported);
    }

    private void discoverNothing() {
        core.getDiscoveryService().start(new DeviceDiscoveryService.DiscoveredDeviceListener() {
            @Override
            public void onDeviceDiscovered(DiscoveredDevice discoveredDevice) {
                // Any discovered device fails the test, since none should be found.
                throw new AssertionError();
            }

            @Override
            public void onDeviceButtonPressed(DiscoveredDevice discoveredDevice) {
            }

            @Override
            public void onDeviceDisappeared(DiscoveredDevice discoveredDevice) {
            }
        });
        idle();
    }

    @Test
    public void pairingGivesDevicesTheCoreKeeps() {
        List<Device> devices = pairBoth(core);

        // The paired handle equals the simulated aid's device id.
        assertEquals(SimHearingAids.left().deviceId, devices.get(0).getPairedDeviceHandle());
        assertEquals(SimHearingAids.right().serialNumber, devices.get(1).getDescriptor().getSerialNumber());
        // The core's paired list holds the same devices in the same order as pairBoth returned
        // them.
        assertEquals(devices, core.getPairingService().getPairedDevices());
        core.getPairingService().removeAllPairings();
        assertTrue(core.getPairingService().getPairedDevices().isEmpty());
    }

    @Test
    public void pairingFailsWhenTheAidRefusesOrIsAborted() {
        // The left aid refuses pairing; the right one is still discovered normally.
        SimHearingAids.left().pairable = false;
        List<DiscoveredDevice> found = discoverBoth(core);

        assertEquals(SimHearingAids.left().serialNumber + ":RemoteNotPairable", pair(core, found.get(0)));
        List<String> aborted = new ArrayList<>();
        core.getPairingService().startPairing(found.get(1), new PairingService.PairingListener() {
            @Override
            public void onPairingSuccess(Device device) {
                aborted.add("success");
            }

            @Override
            public void onPairingFailed(String serialNumber, PairingService.PairingFailedReason reason) {
                aborted.add(serialNumber + ":" + reason);
            }
        });
        // The abort comes before idle runs the pairing, so it ends in Aborted and never in
        // success.
        core.getPairingService().abortPairing();
        idle();

        // Only one callback is expected, carrying the right aid's serial.
        assertEquals(Collections.singletonList(SimHearingAids.right().serialNumber + ":Aborted"), aborted);
        assertTrue(core.getPairingService().getPairedDevices().isEmpty());
    }

    @Test
    public void connectThenWriteAndReadAnObject() throws Exception {
        BlockingQueue<String> analytics = new LinkedBlockingQueue<>();
        core.getAnalyticsLoggerService().registerObserver((String event, Bundle params) -> analytics.add(event));
        Device left = pairBoth(core).get(0);
        connect(left);

        ObjectId battery = new ObjectId(SimHearingAids.OBJ_BATTERY);
        // A null result from write means success.
        assertNull(left.write(Collections.singletonList(new ObjectMessage(battery, null, new ObjectPayload(new byte[]{42})))));
        ObjectReader.ReadResult result = left.read(Collections.singletonList(new ObjectRequest(battery, null)));

        assertNull(result.getCommunicationFailureReason());
        assertArrayEquals(new byte[]{42}, result.getResponse().get(0).getContent().getContent());
        // Connecting also logs a da_connect analytics event.
        assertEquals("da_connect", analytics.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void readFailsWhenNotConnected() {
        Device left = pairBoth(core).get(0);

        ObjectReader.ReadResult result = left.read(Collections.singletonList(new ObjectRequest(new ObjectId(SimHearingAids.OBJ_BATTERY), null)));

        assertEquals(CommunicationFailureReason.NotConnected, result.getCommunicationFailureReason());
        // Reads and file writes both report NotConnected when no client has connected.
        assertEquals(CommunicationFailureReason.NotConnected, left.writeFile(FileName.SharedClientData, new byte[]{1}));
    }

    @Test
    public void writtenObjectIsNotifiedToItsObserver() throws Exception {
        Device right = pairBoth(core).get(1);
        connect(right);
        BlockingQueue<List<ObjectNotification>> notified = new LinkedBlockingQueue<>();
        right.registerObserver(Collections.singleton(new ObjectId(SimHearingAids.OBJ_AUTO_ON)),
                (device, objects) -> notified.add(objects));

        right.write(Collections.singletonList(new ObjectMessage(new ObjectId(SimHearingAids.OBJ_AUTO_ON), null, new ObjectPayload(new byte[]{0}))));

        List<ObjectNotification> objects = notified.poll(5, TimeUnit.SECONDS);
        // The observer receives the written object's id with the new content.
        assertEquals(SimHearingAids.OBJ_AUTO_ON, objects.get(0).getId().getId());
        assertArrayEquals(new byte[]{0}, objects.get(0).getContent().getContent());
    }

    @Test
    public void notificationTableChangeReachesTableObservers() throws Exception {
        Device right = pairBoth(core).get(1);
        connect(right);
        BlockingQueue<Set<ObjectId>> tables = new LinkedBlockingQueue<>();
        right.registerObserver(Collections.singleton(new ObjectId(SimHearingAids.OBJ_AUTO_ON)), (device, objects) -> { });
        right.registerObserver((ObjectNotifier.NotificationTableChangeObserver) (device, ids) -> tables.add(ids));

        // The bridge is told to change the right aid's notification table.
        ShadowMCBridge.latest().changeNotificationTable(SimHearingAids.right());

        // The changed table reported to table observers includes the battery object.
        assertTrue(tables.poll(5, TimeUnit.SECONDS).contains(new ObjectId(SimHearingAids.OBJ_BATTERY)));
    }

    @Test
    public void fileWrittenIsReadBack() throws Exception {
        Device left = pairBoth(core).get(0);
        connect(left);

        assertNull(left.writeFile(FileName.SharedClientData, new byte[]{7, 8, 9}));
        FileReader.FileReadResult result = left.readFile(FileName.SharedClientData);

        assertNull(result.getCommunicationFailureReason());
        assertArrayEquals(new byte[]{7, 8, 9}, result.getData());
    }

    @Test
    public void restoredDeviceConnectsAndReads() throws Exception {
        Device left = pairBoth(core).get(0);
        // Serialized straight after pairing, without connecting first.
        DeviceSerializer.SerializedDevice saved = core.getDeviceSerializer().serialize(left);

        Device restored = core.getDeviceSerializer().deserialize(saved);
        connect(restored);
        ObjectReader.ReadResult result = restored.read(Collections.singletonList(new ObjectRequest(new ObjectId(SimHearingAids.OBJ_BATTERY), null)));

        assertEquals(left.getDescriptor(), restored.getDescriptor());
        // No write happened in this test, so the battery read returns the simulated aid's starting
        // value.
        assertArrayEquals(new byte[]{80}, result.getResponse().get(0).getContent().getContent());
        // A serialized device without content yields null rather than a device.
        assertNull(core.getDeviceSerializer().deserialize(new DeviceSerializer.SerializedDevice("{}")));
    }

    @Test
    public void lostLinkIsReportedAndReconnected() throws Exception {
        Device right = pairBoth(core).get(1);
        Events events = connect(right);

        // Drops the right aid's link from the aid side, which the core reports as
        // RemoteTerminated.
        ShadowMCBridge.latest().loseLink(SimHearingAids.right());
        events.await("onDisconnected:RemoteTerminated");
        // The aid is marked back in range so a reconnect can succeed.
        SimHearingAids.right().inRange = true;

        // the core reconnects after a back-off of 2 s
        String event = null;
        // Each pass advances the shadow clock by 1 s and waits up to 500 ms for an event, giving
        // up after 10 s of simulated time.
        for (int i = 0; i < 10 && !"onConnected".equals(event); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            event = events.queue.poll(500, TimeUnit.MILLISECONDS);
        }
        assertEquals("onConnected", event);
    }

    @Test
    public void releaseDisconnectsTheLastClient() throws Exception {
        Device left = pairBoth(core).get(0);
        Events events = new Events();
        int handle = left.requestConnection(options(), events);
        events.await("onConnected");

        // The only client is released, so the core must take the link down with LocalTerminated.
        left.releaseConnection(handle, 0);

        events.await("onDisconnected:LocalTerminated");
        // The simulated aid may update after the callback, so the test polls for its disconnected
        // state.
        eventually(() -> !SimHearingAids.left().connected);
        assertEquals(ConnectionState.Disconnected, left.getClientConnectionState(handle));
    }

    @Test
    public void anExclusiveClientWithNewOptionsTellsTheOverruledClientOnce() throws Exception {
        Device left = pairBoth(core).get(0);
        Events first = new Events();
        int handle = left.requestConnection(options(), first);
        first.await("onConnected");

        // Differs from options() in the fourth and seventh arguments; requesting it from a second
        // client overrules the first.
        OpenOptions exclusive = new OpenOptions(OpenOptions.ConnectionMode.Standard, 28, 11, true,
                options().getConnectionObject(), false, true, true);
        left.requestConnection(exclusive, new Events());

        first.await("onDisconnected:Overruled");
        // No second event may follow within 500 ms, so the overruled client is told exactly once.
        assertNull(first.queue.poll(500, TimeUnit.MILLISECONDS));
        assertEquals(ConnectionState.Disconnected, left.getClientConnectionState(handle));
    }

    /**
     * Polls up to 100 times at 20 ms intervals, about 2 s, then asserts the condition one last
     * time.
     */
    private static void eventually(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void clientsShareTheLinkAndHighThroughputHoldsWhileOneAsksForIt() throws Exception {
        Device left = pairBoth(core).get(0);
        connect(left);
        Events second = new Events();
        int handle = left.requestConnection(options(), second);
        second.await("onConnected");

        // The second client asks for high throughput; the first client keeps the standard options.
        left.changeConnectionMode(handle, OpenOptions.ConnectionMode.HighThroughput);
        eventually(() -> "HIGH_THROUGHPUT".equals(SimHearingAids.left().connectionMode));
        assertEquals(OpenOptions.ConnectionMode.HighThroughput, left.getCurrentlyAppliedOpenOptions().getConnectionMode());
        // Once the asking client is released, the link falls back to STANDARD and the first client
        // stays connected.
        left.releaseConnection(handle, 0);

        eventually(() -> "STANDARD".equals(SimHearingAids.left().connectionMode));
        assertTrue(SimHearingAids.left().connected);
    }

    @Test
    public void packetSentIsAnsweredOnTheFittingChannel() throws Exception {
        Device left = pairBoth(core).get(0);
        connect(left);
        BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        left.registerObserver((FittingChannel.PacketReceivedObserver) (device, data) -> received.add(data));

        left.sendPacket(new byte[]{1, 2});

        // The simulated aid sends the packet back, so the same bytes arrive on the fitting
        // channel.
        assertArrayEquals(new byte[]{1, 2}, received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void rebootRestartsTheAidAndDropsTheLink() throws Exception {
        Device left = pairBoth(core).get(0);
        Events events = connect(left);

        left.reboot();

        // The aid counts exactly one reboot, and the client sees the link drop as LocalTerminated.
        assertEquals(1, SimHearingAids.left().rebootCount);
        events.await("onDisconnected:LocalTerminated");
    }
}
