/*
 * Keeps the list of device serial numbers, left first, for a view that shows devices side by side.
 * setView registers with the shared connection when a view is attached and unregisters on null.
 * initializeDevices builds the list with getSortedSerialNumbers. The add and remove callbacks edit
 * the list and post update to the main looper, and update hands the view a copy. Device state
 * changes are ignored.
 */
package com.galvemex.phonak.dsapp.views.status.presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.phonak.dsapp.views.status.view.DevicesStatusView;
import com.galvemex.remotesupport.model.connection.ConnectionObserver;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.factory.Factory;

import java.util.ArrayList;
import java.util.List;

public class DevicesStatusPresenter implements ConnectionObserver {
    private static final String TAG = DevicesStatusPresenter.class.getSimpleName();

    private DevicesStatusView view;
    private boolean didRegisterConnection;
    /**
     * Used to run update on the main looper after connection callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private List<String> devices;

    public void setView(DevicesStatusView view) {
        this.view = view;

        if (this.view != null) {
            if (!didRegisterConnection) {
                // The flag holds registerObserver's result, and update and the callbacks do
                // nothing while it is false.
                didRegisterConnection = Factory.getConnection().registerObserver(DevicesStatusPresenter.this);
                update();
            }
        } else {
            if (didRegisterConnection) {
                didRegisterConnection = Factory.getConnection().unregisterObserver(DevicesStatusPresenter.this);
            }
        }
    }

    /* ---------------------------- Connection ---------------------------- */

    @Override
    public boolean initializeDevices(List<Device> devices) {
        Log.i(TAG, "initializeDevices() devices=" + devices);
        this.devices = getSortedSerialNumbers(devices);
        return true;
    }

    @Override
    public void didAddDevice(final Device device) {
        if (!didRegisterConnection) {
            Log.w(TAG, "didAddDevice() didRegisterConnection=false device=" + device);
            return;
        }

        Log.i(TAG, "didAddDevice() device=" + device);
        // New devices are appended at the end, without re-sorting or any left placeholder
        // adjustment.
        devices.add(device.getSerialNumber());
        // update runs later on the main looper, and it rechecks the registration flag, which may
        // have changed by then.
        handler.post(() -> update());
    }

    @Override
    public void didChangeDevice(final Device device, String error) {
    }

    @Override
    public void didRemoveDevice(final Device device) {
        if (!didRegisterConnection) {
            Log.w(TAG, "didRemoveDevice() didRegisterConnection=false device=" + device);
            return;
        }
        Log.i(TAG, "didRemoveDevice() device=" + device);
        // Removes the first equal string only, so a "LeftDummy" placeholder stays in the list.
        devices.remove(device.getSerialNumber());
        handler.post(() -> update());
    }

    /* ---------------------------- Helpers ---------------------------- */

    private void update() {
        if (didRegisterConnection) {
            // The copy keeps later add and remove edits from changing the list the view already
            // holds.
            view.setDevices(new ArrayList<>(devices));
        }
    }

    private List<String> getSortedSerialNumbers(List<Device> devices) {
        ArrayList<String> sortedDevices = new ArrayList<>();
        // Example: a single RIGHT device "R1" gives ["LeftDummy", "R1"], while a single device in
        // any other position gives just its serial number.
        switch(devices.size()) {
            case 1:
                Device rightDevice = devices.get(0);
                if(rightDevice.getPosition() == Device.Position.RIGHT) {
                    sortedDevices.add("LeftDummy");
                }
                sortedDevices.add(rightDevice.getSerialNumber());
                break;
            case 2:
                Device right = devices.get(0);
                Device left = devices.get(1);
                // A pair is reordered only when the first is RIGHT and the second LEFT, so [R, L]
                // becomes [L, R]. Any other pair leaves the list empty for the fallback below.
                if (right.getPosition() == Device.Position.RIGHT && left.getPosition() == Device.Position.LEFT) {
                    sortedDevices.add(left.getSerialNumber());
                    sortedDevices.add(right.getSerialNumber());
                }
                break;
        }

        // The fallback keeps input order for zero devices, three or more, or an unmatched pair. An
        // empty input yields an empty list.
        if(sortedDevices.size() == 0) {
            for (Device device : devices) {
                sortedDevices.add(device.getSerialNumber());
            }
        }

        return sortedDevices;
    }
}
