/*
 * Pairs both simulated aids and drives Connection through observer and listener callbacks, which
 * Record collects. The first test connects the left aid under handle 7 and waits for serial
 * 1801000001 to report CONNECTED. It then expects the bytes it sends to come back under that
 * handle. The second test takes the right aid out of range and expects connectAll to leave it
 * DISCONNECTED with an error, while the left aid still connects.
 */
package com.galvemex.remotesupport.model.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galvemex.remotesupport.RemoteSupportTestSupport;
import com.galvemex.remotesupport.common.dto.ConnectionStatus;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.simdevice.SimHearingAids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /** Records the device states and received data. */
    private static final class Record implements ConnectionObserver, Connection.Listener {
        /**
         * Only the latest state per serial number is kept, and that is what the awaits compare.
         */
        final Map<String, Device.State> states = new ConcurrentHashMap<>();
        /**
         * Errors are stored only when non-null, so containsKey marks a serial that failed.
         */
        final Map<String, String> errors = new ConcurrentHashMap<>();
        final Map<Integer, byte[]> data = new ConcurrentHashMap<>();

        @Override
        public boolean initializeDevices(List<Device> devices) {
            return true;
        }

        @Override
        public void didAddDevice(Device device) {
        }

        @Override
        public void didChangeDevice(Device device, String error) {
            states.put(device.getSerialNumber(), device.getState());
            if (error != null) {
                errors.put(device.getSerialNumber(), error);
            }
        }

        @Override
        public void didRemoveDevice(Device device) {
        }

        @Override
        public void didChangeConnectionStatus(Device device, ConnectionStatus connectionStatus) {
        }

        @Override
        public void didReceiveConnectionData(int deviceHandle, byte[] data) {
            this.data.put(deviceHandle, data);
        }
    }

    @Test
    public void connectsByPairedHandleAndPassesTheAnswerBack() {
        RemoteSupportTestSupport.start();
        RemoteSupportTestSupport.pairBoth();
        Connection connection = Factory.getConnection();
        Record record = new Record();
        connection.bindObserver(record);
        connection.setListener(record);

        // Handle 7 is chosen by the test and reused by send and as the key of the answer.
        assertEquals(true, connection.connect(7, SimHearingAids.left().deviceId));
        RemoteSupportTestSupport.await(() -> record.states.get("1801000001") == Device.State.CONNECTED);
        connection.send(7, new byte[]{1, 2, 3});
        RemoteSupportTestSupport.await(() -> record.data.containsKey(7));

        assertArrayEquals(new byte[]{1, 2, 3}, record.data.get(7));
    }

    @Test
    public void aidOutOfReachEndsDisconnectedWithAnError() {
        RemoteSupportTestSupport.start();
        RemoteSupportTestSupport.pairBoth();
        SimHearingAids.right().inRange = false;
        // Waits for the simulated aid to drop its connection, so the record is bound only after
        // that has happened.
        RemoteSupportTestSupport.await(() -> !SimHearingAids.right().connected); // monitoring let go
        Record record = new Record();
        Factory.getConnection().bindObserver(record);

        Factory.getConnection().connectAll(false);
        RemoteSupportTestSupport.await(() -> record.errors.containsKey("1801000002"));

        // didChangeDevice stores the state before the error, so once the error is seen, its state
        // is recorded too.
        assertEquals(Device.State.DISCONNECTED, record.states.get("1801000002"));
        RemoteSupportTestSupport.await(() -> record.states.get("1801000001") == Device.State.CONNECTED);
    }
}
