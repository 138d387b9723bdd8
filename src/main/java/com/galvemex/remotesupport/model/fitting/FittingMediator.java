/*
 * Sits between the fitting side and the device Connection, taking over the listener slot of both
 * in its constructor. start() sets the started flag and sends the Connection's device list to the
 * fitting side; stop() clears it and disconnects every device. While started, status changes and
 * received data go out through the FittingClient, and a DISCONNECTED status carrying an error is
 * reported to the Listener as a device loss. Commands from the fitting side are posted to the main
 * looper and test the flag only when they run.
 */
package com.galvemex.remotesupport.model.fitting;

import android.os.Handler;
import android.os.Looper;

import com.galvemex.remotesupport.common.dto.ConnectionStatus;
import com.galvemex.remotesupport.model.connection.Connection;
import com.galvemex.remotesupport.model.device.Device;

/**
 * Joins the fitting software (through the FittingClient) to the hearing devices (through the
 * Connection) while a fitting runs: commands go to the devices, states and answers go back.
 */
public class FittingMediator implements Connection.Listener, FittingClient.Listener {

    /**
     * Told when a device drops its connection while the fitting runs.
     */
    public interface Listener {
        void didDisconnectDevice();
    }

    private final Connection connection;
    private final FittingClient fittingClient;
    private final Handler handler;
    private Listener listener;
    /**
     * False until start(); every forwarding path reads it, so nothing passes in either direction
     * before start() or after stop().
     */
    private boolean started;

    public FittingMediator(Connection connection, FittingClient fittingClient) {
        this.connection = connection;
        this.fittingClient = fittingClient;
        this.handler = new Handler(Looper.getMainLooper());
        this.connection.setListener(this);
        this.fittingClient.setListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Begins mediating and tells the fitting software which devices are paired.
     */
    public void start() {
        started = true;
        fittingClient.sendDevices(connection.getDevices());
    }

    public void stop() {
        started = false;
        // started is cleared first, so the DISCONNECTED statuses that disconnectAll produces are
        // neither forwarded nor reported as device losses.
        connection.disconnectAll();
    }

    /* Connection.Listener */

    @Override
    public void didChangeConnectionStatus(Device device, ConnectionStatus connectionStatus) {
        if (!started) {
            return;
        }
        fittingClient.sendConnectionStatus(connectionStatus);
        // A DISCONNECTED status with a null error is forwarded but not reported as a loss.
        if (connectionStatus.getState() == ConnectionStatus.State.DISCONNECTED
                && connectionStatus.getError() != null && listener != null) {
            listener.didDisconnectDevice();
        }
    }

    @Override
    public void didReceiveConnectionData(int deviceHandle, byte[] data) {
        if (started) {
            fittingClient.sendConnectionData(deviceHandle, data);
        }
    }

    /* FittingClient.Listener: commands arrive on the manager's thread */

    @Override
    public void connect(int deviceHandle, String pairedDeviceHandle) {
        handler.post(() -> {
            // When connect returns false, a DISCONNECTED status with a message is sent instead, so
            // the fitting side still gets an answer for that handle; when not started, neither
            // happens.
            if (started && !connection.connect(deviceHandle, pairedDeviceHandle)) {
                fittingClient.sendConnectionStatus(new ConnectionStatus(deviceHandle,
                        ConnectionStatus.State.DISCONNECTED, "Unknown paired device handle"));
            }
        });
    }

    @Override
    public void send(int deviceHandle, byte[] data) {
        handler.post(() -> {
            if (started) {
                connection.send(deviceHandle, data);
            }
        });
    }

    @Override
    public void rebootHd(int deviceHandle) {
        handler.post(() -> {
            if (started) {
                connection.rebootHd(deviceHandle);
            }
        });
    }

    @Override
    public void disconnect(int deviceHandle) {
        handler.post(() -> {
            if (started) {
                connection.disconnect(deviceHandle);
            }
        });
    }
}
