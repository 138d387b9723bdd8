/*
 * Shows the side label and connection state of the one device whose serial number the presenter
 * was built with. Attaching a view with setView registers the presenter with the shared connection
 * and pushes whatever name and state are cached; passing null unregisters it. initializeDevices
 * and didChangeDevice fill name and state from the matching device, and the device position picks
 * the left or right label resource. update writes to the view only while the registration flag is
 * set.
 */
package com.galvemex.phonak.dsapp.views.status.presenter;

import android.util.Log;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.status.view.DeviceStatusView;
import com.galvemex.remotesupport.model.connection.ConnectionObserver;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.factory.Factory;

import java.util.List;

public class DeviceStatusPresenter implements ConnectionObserver {
    private static final String TAG = DeviceStatusPresenter.class.getSimpleName();

    private final String serialNumber;
    private DeviceStatusView view;
    private boolean didRegisterConnection;

    private String name;
    private Device.State state;

    public DeviceStatusPresenter(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setView(DeviceStatusView view) {
        this.view = view;

        if (this.view != null) {
            if (!didRegisterConnection) {
                // The flag holds registerObserver's result, so a refused registration leaves
                // update and didChangeDevice doing nothing.
                didRegisterConnection = Factory.getConnection().registerObserver(DeviceStatusPresenter.this);
                // Runs right after registration returns, so the view gets the name and state
                // initializeDevices has stored by then.
                update();
            }
        } else {
            if (didRegisterConnection) {
                didRegisterConnection = Factory.getConnection().unregisterObserver(DeviceStatusPresenter.this);
            }
        }
    }

    /* ---------------------------- Connection ---------------------------- */

    @Override
    public boolean initializeDevices(List<Device> devices) {
        // Only the first device whose serial number equals serialNumber is used; if none matches,
        // it logs an error and returns false.
        for (final Device device : devices) {
            if (serialNumber.equals(device.getSerialNumber())) {
                Log.i(TAG, "initializeDevices() device=" + device);
                // Any position other than LEFT gets the right-hand label.
                if(device.getPosition() == Device.Position.LEFT) {
                    // The view is dereferenced here, so a non-null view must be set whenever the
                    // connection calls back.
                    name = view.getResources().getString(R.string.connection_status_label_left);
                }
                else {
                    name = view.getResources().getString(R.string.connection_status_label_right);
                }
                state = device.getState();
                return true;
            }
        }
        Log.e(TAG, "initializeDevices serialNumber=" + serialNumber + " devices=" + devices);
        return false;
    }

    @Override
    public void didAddDevice(final Device device) {
    }

    @Override
    public void didChangeDevice(final Device device, String error) {
        // Change events that arrive while not registered are logged and dropped.
        if (!didRegisterConnection) {
            Log.w(TAG, "didChangeDevice() didRegisterConnection=false device=" + device + "error=" + "'" + error + "'");
            return;
        }
        // Events for devices with other serial numbers are ignored.
        if (serialNumber.equals(device.getSerialNumber())) {
            Log.i(TAG, "didChangeDevice() device=" + device);
            if(device.getPosition() == Device.Position.LEFT) {
                name = view.getResources().getString(R.string.connection_status_label_left);
            }
            else {
                name = view.getResources().getString(R.string.connection_status_label_right);
            }
            state = device.getState();
            update();
        }
    }

    @Override
    public void didRemoveDevice(final Device device) {
    }

    /* ---------------------------- Helpers ---------------------------- */

    private void update() {
        if (didRegisterConnection) {
            view.setName(name);
            view.setState(state);
        }
    }
}
