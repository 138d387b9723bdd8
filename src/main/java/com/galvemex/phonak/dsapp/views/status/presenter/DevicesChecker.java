/*
 * Observes the shared connection and reports one pass/fail verdict across all devices to a
 * Delegate. start binds as an observer and reports the current verdict through initializeCheck. It
 * then stops at once if the verdict is final, or asks the connection to connect every device. The
 * deviceChecks map, keyed by serial number, is filled by initializeDevices and changed by the add,
 * change and remove callbacks. Each change ends in check, which recomputes the verdict and calls
 * didChangeCheck. stop unbinds and drops the map.
 */
package com.galvemex.phonak.dsapp.views.status.presenter;

import android.util.Log;

import com.galvemex.remotesupport.model.connection.ConnectionObserver;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.factory.Factory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicesChecker implements ConnectionObserver {
    private static final String TAG = DevicesChecker.class.getSimpleName();

    /**
     * This class only reports STARTED, STOPPED_NO_DEVICES, STOPPED_PASSED and STOPPED_FAILED.
     */
    public enum State {
        STOPPED,
        STARTING,
        STARTED,
        STOPPING,
        STOPPED_NO_DEVICES,
        STOPPED_PASSED,
        STOPPED_FAILED,
    }

    public interface Delegate {
        void initializeCheck(State state);

        void didChangeCheck(State state);
    }

    private Delegate delegate;
    private boolean didBindConnection;

    /**
     * Null until initializeDevices runs, and null again after stop. getState dereferences it, so
     * it must be filled before start reads the verdict.
     */
    private Map<String, DeviceCheck> deviceChecks;


    public DevicesChecker(Delegate delegate) {
        this.delegate = delegate;
    }

    public void start() {
        // The callbacks check this flag and ignore events while it is false.
        didBindConnection = Factory.getConnection().bindObserver(DevicesChecker.this);
        if (didBindConnection) {
            final State state = getState();
            delegate.initializeCheck(state);

            // A final verdict cannot change, so checking ends at once. Otherwise the connection is
            // asked to connect all devices, and later callbacks drive the verdict.
            switch (state) {
            case STOPPED_NO_DEVICES:
            case STOPPED_PASSED:
            case STOPPED_FAILED:
                stop();
                break;
            case STARTED:
            case STOPPED:
            case STARTING:
            case STOPPING:
            default:
                Factory.getConnection().connectAll(false);
                break;
            }

        } else {
            Log.e(TAG, "DevicesChecker() didBindConnection=false");
            // Failing to bind is reported to the delegate as a failed check.
            delegate.initializeCheck(State.STOPPED_FAILED);
            stop();
        }
    }

    public void stop() {
        if (didBindConnection) {
            didBindConnection = Factory.getConnection().unbindObserver(DevicesChecker.this);
        }
        deviceChecks = null;
    }

    /* ---------------------------- ConnectionObserver ---------------------------- */

    @Override
    public boolean initializeDevices(List<Device> devices) {
        Log.i(TAG, "initializeDevices() devices=" + devices);
        // Built in a local and then assigned, so it replaces any previous map in one step. If two
        // devices share a serial number, the last one wins.
        Map<String, DeviceCheck> deviceChecks = new HashMap<>();
        for (Device device : devices) {
            deviceChecks.put(device.getSerialNumber(), new DeviceCheck(device));
        }
        this.deviceChecks = deviceChecks;
        return true;
    }

    @Override
    public void didAddDevice(final Device device) {
        if (!didBindConnection) {
            Log.w(TAG, "didAddDevice() didBindConnection=false device=" + device);
            return;
        }

        Log.i(TAG, "didAddDevice() device=" + device);
        String serialNumber = device.getSerialNumber();
        DeviceCheck deviceCheck = new DeviceCheck(device);
        // put replaces any entry with the same serial number, which restarts that device's
        // progress.
        deviceChecks.put(serialNumber, deviceCheck);
        check();
    }

    @Override
    public void didChangeDevice(final Device device, String error) {
        if (!didBindConnection) {
            Log.w(TAG, "didChangeDevice() didBindConnection=false device=" + device + " error=" + "'" + error + "'");
            return;
        }
        String serialNumber = device.getSerialNumber();
        DeviceCheck deviceCheck = deviceChecks.get(serialNumber);
        // Changes for devices not in the map are logged and ignored.
        if (deviceCheck == null) {
            Log.w(TAG, "didChangeDevice() deviceCheck=null device=" + device + " error=" + "'" + error + "'");
            return;
        }
        Log.i(TAG, "didChangeDevice() device=" + device + " error=" + "'" + error + "'");
        deviceCheck.update(device.getState(), error);
        check();
    }

    @Override
    public void didRemoveDevice(final Device device) {
        if (!didBindConnection) {
            Log.w(TAG, "didRemoveDevice() didBindConnection=false device=" + device);
            return;
        }
        String serialNumber = device.getSerialNumber();
        DeviceCheck deviceCheck = deviceChecks.get(serialNumber);
        if (deviceCheck == null) {
            Log.w(TAG, "didRemoveDevice() deviceCheck=null device=" + device);
            return;
        }
        Log.i(TAG, "didRemoveDevice() device=" + device);
        // Removing a device can make the rest complete, so the verdict is recomputed.
        deviceChecks.remove(serialNumber);
        check();
    }

    /* ---------------------------- Helpers ---------------------------- */

    private State getState() {
        State state;
        // Example: one device is CONNECTED (complete) and one is CONNECTING with no error
        // (incomplete), giving STARTED. When the second reports any state other than CONNECTING,
        // it completes without being CONNECTED, giving STOPPED_FAILED. An empty map gives
        // STOPPED_NO_DEVICES.
        if (deviceChecks.size() > 0) {
            boolean complete = true;
            for (DeviceCheck deviceCheck : deviceChecks.values()) {
                if (!deviceCheck.didComplete()) {
                    complete = false;
                    break;
                }
            }

            if (complete) {
                boolean failed = false;
                for (DeviceCheck deviceCheck : deviceChecks.values()) {
                    if (deviceCheck.didFail()) {
                        failed = true;
                        break;
                    }
                }

                if (failed) {
                    state = State.STOPPED_FAILED;
                } else {
                    state = State.STOPPED_PASSED;
                }
            } else {
                state = State.STARTED;
            }

        } else {
            state = State.STOPPED_NO_DEVICES;
        }
        return state;
    }

    /**
     * Tracks whether one device has settled and the state it settled in.
     */
    private static class DeviceCheck {
        private Device.State state;
        private boolean complete;

        public DeviceCheck(Device device) {
            state = device.getState();
            // A device that is already CONNECTED when first seen counts as complete and passing;
            // any other state waits for an update.
            complete = (state == Device.State.CONNECTED);
        }

        public void update(Device.State state, String error) {
            // A device completes on any state other than CONNECTING, or on CONNECTING with an
            // error. Nothing here sets complete back to false.
            if (state != Device.State.CONNECTING) {
                complete = true;
            } else if (error != null) {
                complete = true;
            }

            this.state = state;
        }

        public boolean didComplete() {
            return (complete);
        }

        public boolean didFail() {
            // Settled but not CONNECTED counts as failed; for example, CONNECTING with an error
            // fails.
            return (complete && state != Device.State.CONNECTED);
        }
    }

    private void check() {
        final State state = getState();
        delegate.didChangeCheck(state);
    }
}
