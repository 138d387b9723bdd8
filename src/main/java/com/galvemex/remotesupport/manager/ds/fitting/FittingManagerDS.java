/*
 * Bridges a fitting session between the remote side and local listeners through one
 * SignalingClient built from the invitation JSON. start, stop and every outgoing message are
 * queued on a single-thread executor, so they run in call order and never overlap. A separate poll
 * thread long-polls the invitation's channel and turns "fitting" command messages into listener
 * calls on that thread. The fields client, channel and poller are shared by both threads, and
 * poller is also the stop signal: the poll loop runs only while it still names its own thread.
 * Sends before start, or after stop or a poll failure, are dropped because client is null.
 */
package com.galvemex.remotesupport.manager.ds.fitting;

import android.util.Base64;
import android.util.Log;

import com.galvemex.remotesupport.common.dto.ConnectionStatus;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.dto.PairedDevice;
import com.galvemex.remotesupport.common.dto.RoomType;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.manager.ds.shared.SignalingClient;
import com.galvemex.remotesupport.manager.fitting.FittingListener;
import com.galvemex.remotesupport.manager.fitting.FittingManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fitting link over the signaling channel of the call invitation (JSON with "url", "channel" and
 * "token"): the fitting software's commands arrive as "fitting" messages with a "command"; the
 * devices, their states and their answers go back as "fitting" messages with an "event".
 */
public class FittingManagerDS implements FittingManager {

    private static final String TAG = FittingManagerDS.class.getSimpleName();
    private static final String TYPE_FITTING = "fitting";

    /**
     * Lifecycle changes and outgoing messages run here one at a time, so listeners see states and
     * the backend sees messages in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write lets the executor and the poll thread iterate while addListener adds from
     * another thread; a listener added twice is called twice.
     */
    private final List<FittingListener> listeners = new CopyOnWriteArrayList<>();
    private volatile SignalingClient client;
    private volatile String channel;
    /**
     * Clearing or replacing this makes an older poll loop exit at its next check.
     */
    private volatile Thread poller;

    @Override
    public void addListener(FittingListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start(Object callInvitationParameters, RoomType roomType) {
        executor.execute(() -> {
            notifyState(GeneralState.STARTING, null);
            try {
                // String.valueOf parses any object through its text; a null invitation becomes
                // "null", whose getAsJsonObject throws a RuntimeException caught below, as does a
                // missing key.
                JsonObject invitation = JsonParser.parseString(String.valueOf(callInvitationParameters)).getAsJsonObject();
                channel = invitation.get("channel").getAsString();
                // client is set before the hello is sent because send reads the field; a bad url
                // throws IllegalArgumentException, caught as a RuntimeException.
                client = new SignalingClient(invitation.get("url").getAsString(), invitation.get("token").getAsString(), "fitting");
                send(event("hello"));
            } catch (RuntimeException | IOException e) {
                Log.e(TAG, "start() failed: " + e.getMessage());
                // Drops a client created before the hello failed, so later sends and stop treat
                // the manager as not started.
                client = null;
                notifyState(GeneralState.STOPPED, new RemoteSupportError(e));
                return;
            }
            Thread thread = new Thread(this::poll, TAG + "-poll");
            // Set before the thread starts so its loop condition holds on the first check.
            poller = thread;
            thread.start();
            notifyState(GeneralState.STARTED, null);
        });
    }

    @Override
    public void stop() {
        executor.execute(() -> {
            // Before start, after a failed start or after a poll failure, stop does nothing and
            // reports no states.
            if (client == null) {
                return;
            }
            notifyState(GeneralState.STOPPING, null);
            shutdown();
            notifyState(GeneralState.STOPPED, null);
        });
    }

    @Override
    public void sendPairedDevices(List<PairedDevice> pairedDevices) {
        executor.execute(() -> {
            JsonArray devices = new JsonArray();
            for (PairedDevice pairedDevice : pairedDevices) {
                JsonObject device = new JsonObject();
                device.addProperty("serialNumber", pairedDevice.getSerialNumber());
                device.addProperty("side", pairedDevice.getSide().name());
                device.addProperty("pairedDeviceHandle", pairedDevice.getPairedDeviceHandle());
                device.addProperty("productId", pairedDevice.getProductId());
                device.addProperty("privateLabel", pairedDevice.getPrivateLabel());
                devices.add(device);
            }
            // Produces {"type":"fitting","event":"devices","devices":[...]}, one object per paired
            // device in list order.
            JsonObject message = event("devices");
            message.add("devices", devices);
            sendQuietly(message);
        });
    }

    @Override
    public void sendConnectionStatus(ConnectionStatus connectionStatus) {
        executor.execute(() -> {
            JsonObject message = event("status");
            message.addProperty("deviceHandle", connectionStatus.getDeviceHandle());
            message.addProperty("state", connectionStatus.getState().name());
            message.addProperty("error", connectionStatus.getError());
            sendQuietly(message);
        });
    }

    @Override
    public void sendConnectionData(int deviceHandle, byte[] data) {
        executor.execute(() -> {
            JsonObject message = event("data");
            message.addProperty("deviceHandle", deviceHandle);
            // NO_WRAP keeps the text on one line, matching the decoding of commands; bytes {1,2,3}
            // become "AQID".
            message.addProperty("data", Base64.encodeToString(data, Base64.NO_WRAP));
            sendQuietly(message);
        });
    }

    /**
     * Each SignalingClient.poll advances that client's since cursor, so a batch of events is
     * handled once.
     */
    private void poll() {
        while (poller == Thread.currentThread()) {
            // Local copy, because shutdown on the executor may clear the field between the check
            // and the call.
            SignalingClient signalingClient = client;
            if (signalingClient == null) {
                return;
            }
            try {
                JsonArray events = signalingClient.poll(Collections.singletonList(channel));
                for (JsonElement element : events) {
                    // Per-event try: a malformed event, or a RuntimeException thrown by a
                    // listener, is logged and the rest of the batch still runs.
                    try {
                        JsonObject event = element.getAsJsonObject();
                        if ("message".equals(event.get("type").getAsString())) {
                            handleCommand(event.getAsJsonObject("body"));
                        }
                    } catch (RuntimeException e) {
                        Log.w(TAG, "malformed command skipped: " + e.getMessage());
                    }
                }
            } catch (IOException e) {
                // Only a poll thread that is still current reports the failure, so a poll failing
                // after stop or a newer start produces no second STOPPED.
                if (poller == Thread.currentThread()) {
                    // Queued on the executor to stay ordered with other lifecycle calls; listeners
                    // get STOPPED without a preceding STOPPING.
                    executor.execute(() -> {
                        shutdown();
                        notifyState(GeneralState.STOPPED, new RemoteSupportError(e));
                    });
                }
                return;
            }
        }
    }

    private void handleCommand(JsonObject body) {
        // Bodies with "event" instead of "command", such as this manager's own messages, end here.
        if (!body.has("type") || !TYPE_FITTING.equals(body.get("type").getAsString()) || !body.has("command")) {
            return;
        }
        // Every command needs deviceHandle, unknown ones too; a missing one throws and the poll
        // loop skips the event.
        int deviceHandle = body.get("deviceHandle").getAsInt();
        for (FittingListener listener : listeners) {
            // Runs once per listener: "reboot" with deviceHandle 3 calls rebootHd(3) on each, and
            // an unknown command is logged once per listener.
            switch (body.get("command").getAsString()) {
                case "connect":
                    listener.connect(deviceHandle, body.get("pairedDeviceHandle").getAsString());
                    break;
                case "send":
                    // Invalid Base64 throws IllegalArgumentException before the first listener is
                    // called.
                    listener.send(deviceHandle, Base64.decode(body.get("data").getAsString(), Base64.NO_WRAP));
                    break;
                case "reboot":
                    listener.rebootHd(deviceHandle);
                    break;
                case "disconnect":
                    listener.disconnect(deviceHandle);
                    break;
                default:
                    Log.w(TAG, "unknown command " + body);
                    break;
            }
        }
    }

    /**
     * Runs only on the executor; poller is cleared before the interrupt so the poll loop and its
     * failure check already see a stopped manager.
     */
    private void shutdown() {
        Thread thread = poller;
        poller = null;
        if (thread != null) {
            thread.interrupt();
        }
        client = null;
    }

    private static JsonObject event(String name) {
        JsonObject message = new JsonObject();
        message.addProperty("type", TYPE_FITTING);
        message.addProperty("event", name);
        return message;
    }

    /**
     * Quietly does nothing while no client is set.
     */
    private void send(JsonObject message) throws IOException {
        SignalingClient signalingClient = client;
        if (signalingClient != null) {
            signalingClient.message(channel, message);
        }
    }

    /**
     * Send failures are only logged and leave the manager running, unlike poll failures.
     */
    private void sendQuietly(JsonObject message) {
        try {
            send(message);
        } catch (IOException e) {
            Log.e(TAG, "send failed: " + e.getMessage());
        }
    }

    private void notifyState(GeneralState state, RemoteSupportError error) {
        for (FittingListener listener : listeners) {
            listener.didChangeState(new GeneralStatus(state, error));
        }
    }
}
