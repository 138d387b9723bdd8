/*
 * Converts the app's Device list and connection events into calls on the FittingManager, and
 * passes the four device commands the manager delivers (connect, send, rebootHd, disconnect) on to
 * one settable Listener. The constructor registers the client with the manager at once and does
 * not keep the Room. Outgoing methods hold no state and call the manager directly. Incoming
 * commands are dropped while no listener is set, and didChangeState is ignored.
 */
package com.galvemex.remotesupport.model.fitting;

import com.galvemex.remotesupport.common.dto.ConnectionStatus;
import com.galvemex.remotesupport.common.dto.DeviceFittingSide;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.dto.PairedDevice;
import com.galvemex.remotesupport.manager.fitting.FittingListener;
import com.galvemex.remotesupport.manager.fitting.FittingManager;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.room.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * Client side of the fitting software: hands its commands to the mediator and sends it the paired
 * devices, their connection states and the data they answer. The room is the one Fitting follows;
 * the client itself only talks through the manager.
 */
public class FittingClient implements FittingListener {

    /**
     * Receives the commands of the fitting software.
     */
    public interface Listener {
        void connect(int deviceHandle, String pairedDeviceHandle);

        void send(int deviceHandle, byte[] data);

        void rebootHd(int deviceHandle);

        void disconnect(int deviceHandle);
    }

    private final FittingManager fittingManager;
    /**
     * Single receiver of commands; setListener replaces any earlier one, and FittingMediator sets
     * itself here when it is built.
     */
    private Listener listener;

    public FittingClient(FittingManager fittingManager, Room room) {
        this.fittingManager = fittingManager;
        // From this call on, the manager may invoke the FittingListener methods below, possibly
        // before setListener, which is why each one checks for null.
        this.fittingManager.addListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void sendDevices(List<Device> devices) {
        // One PairedDevice per Device, in list order; an empty list still sends an empty list.
        List<PairedDevice> pairedDevices = new ArrayList<>();
        for (Device device : devices) {
            // The fourth field joins type and version with a semicolon, e.g. type "A" and version
            // "2.1" give "A;2.1"; any position other than LEFT is sent as RIGHT.
            pairedDevices.add(new PairedDevice(device.getSerialNumber(),
                    device.getBinauralGroupId(),
                    device.getBluetoothName(),
                    device.getType() + ";" + device.getVersion(),
                    device.getSerializedPairedDeviceHandle(),
                    device.getPosition() == Device.Position.LEFT ? DeviceFittingSide.LEFT : DeviceFittingSide.RIGHT,
                    device.getPrivateLabel()));
        }
        fittingManager.sendPairedDevices(pairedDevices);
    }

    public void sendConnectionStatus(ConnectionStatus connectionStatus) {
        fittingManager.sendConnectionStatus(connectionStatus);
    }

    public void sendConnectionData(int deviceHandle, byte[] data) {
        fittingManager.sendConnectionData(deviceHandle, data);
    }

    /* FittingListener */

    @Override
    public void didChangeState(GeneralStatus generalStatus) {
        // the state is followed by Fitting
    }

    /**
     * Commands are forwarded unchanged on the manager's calling thread; FittingMediator moves them
     * to the main looper.
     */
    @Override
    public void connect(int deviceHandle, String pairedDeviceHandle) {
        if (listener != null) {
            listener.connect(deviceHandle, pairedDeviceHandle);
        }
    }

    @Override
    public void send(int deviceHandle, byte[] data) {
        if (listener != null) {
            listener.send(deviceHandle, data);
        }
    }

    @Override
    public void rebootHd(int deviceHandle) {
        if (listener != null) {
            listener.rebootHd(deviceHandle);
        }
    }

    @Override
    public void disconnect(int deviceHandle) {
        if (listener != null) {
            listener.disconnect(deviceHandle);
        }
    }
}
