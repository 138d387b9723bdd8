/*
 * Keeps the client present in the signaling channels of its rooms and turns arrivals and
 * departures of members with role "hcp" into room statuses for listeners. Public calls queue on a
 * single-thread executor; start connects one SignalingClient and launches a poll thread that
 * long-polls every channel in roomIdByChannel. enterRoom and leaveRoom edit that map, and the poll
 * thread re-reads it each round, so the polled channels follow them. The options given to start
 * supply the backend url, the member id and the channel prefixes, and channelName depends on them,
 * so room calls run before start use empty prefixes and fail for lack of a client.
 */
package com.galvemex.remotesupport.manager.ds.presence;

import android.util.Log;

import com.galvemex.remotesupport.common.dto.ConnectionInfo;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.dto.PresenceRoomStatus;
import com.galvemex.remotesupport.common.dto.RoomType;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.manager.ds.shared.SignalingClient;
import com.galvemex.remotesupport.manager.presence.PresenceListener;
import com.galvemex.remotesupport.manager.presence.PresenceManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Presence on the signaling backend: enters the client into the channels of its rooms, reports
 * when a care professional enters or leaves them, and publishes the connection info. Requests run
 * one at a time on a worker thread; a second thread long-polls the room events.
 */
public class PresenceManagerDS implements PresenceManager {

    private static final String TAG = PresenceManagerDS.class.getSimpleName();

    /**
     * Keys of the start options: the url is required, the two prefixes are optional and fall back
     * to nothing.
     */
    private static final String URL_KEY = "ESOL_SIGNALING_URL";
    private static final String CHANNEL_PREFIX_KEY = "ESOL_SIGNALING_CHANNEL_NAME_PREFIX";
    private static final String RID_CHANNEL_PREFIX_KEY = "ESOL_SIGNALING_RID_CHANNEL_NAME_PREFIX";
    /**
     * Its value becomes the member id on the backend; without it the id is "client".
     */
    private static final String INSTANCE_ID_KEY = "DSM_PARAM_PRESENCE_INSTANCE_ID_KEY";
    private static final String ROLE_CLIENT = "client";
    /**
     * The client enters rooms as "client"; only events from members with role "hcp" reach
     * listeners.
     */
    private static final String ROLE_HCP = "hcp";

    private final List<PresenceListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Channel name to room id, for the rooms entered.
     */
    private final Map<String, String> roomIdByChannel = new ConcurrentHashMap<>();
    /**
     * Written and read only inside executor tasks (start and channelName), so it needs no
     * volatile.
     */
    private Map<String, Object> options = new HashMap<>();
    private volatile SignalingClient client;
    /**
     * Volatile because the poll thread reads these fields while the executor writes them.
     */
    private volatile Thread poller;

    @Override
    public void addListener(PresenceListener presenceListener) {
        listeners.add(presenceListener);
    }

    /**
     * @param authToken the remote support token (named fittingDataDirectory in the interface)
     */
    @Override
    public void start(Map<String, Object> options, String authToken) {
        executor.execute(() -> {
            notifyState(GeneralState.STARTING, null);
            // A null map becomes empty, which leaves the url missing and makes SignalingClient
            // throw IllegalArgumentException, caught below.
            this.options = options != null ? options : new HashMap<>();
            Object url = this.options.get(URL_KEY);
            Object instanceId = this.options.get(INSTANCE_ID_KEY);
            try {
                SignalingClient signalingClient = new SignalingClient(url != null ? url.toString() : null, authToken,
                        instanceId != null ? instanceId.toString() : ROLE_CLIENT);
                signalingClient.connect();
                // Published only after connect succeeds, so a failed start sets no client.
                client = signalingClient;
            } catch (IOException | IllegalArgumentException e) {
                Log.e(TAG, "start() failed: " + e.getMessage());
                notifyState(GeneralState.STOPPED, new RemoteSupportError(e));
                return;
            }
            Thread thread = new Thread(this::poll, TAG + "-poll");
            // Set before the thread starts so its loop condition holds on the first check; a
            // second start makes an older loop exit at its next check.
            poller = thread;
            thread.start();
            notifyState(GeneralState.STARTED, null);
        });
    }

    @Override
    public void stop() {
        executor.execute(() -> {
            // Reports STOPPING and STOPPED even when presence never started.
            notifyState(GeneralState.STOPPING, null);
            Thread thread = poller;
            poller = null;
            if (thread != null) {
                thread.interrupt();
            }
            client = null;
            // Rooms are dropped locally only, with no leave request, so a later start follows no
            // old channel.
            roomIdByChannel.clear();
            notifyState(GeneralState.STOPPED, null);
        });
    }

    @Override
    public void sendConnectionInfo(ConnectionInfo connectionInfo, String clientId, RoomType roomType) {
        executor.execute(() -> {
            SignalingClient signalingClient = client;
            // Before start or after stop the info is dropped without notice.
            if (signalingClient == null) {
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("type", "connectionInfo");
            body.addProperty("connectionType", connectionInfo.getConnectionType());
            body.addProperty("connectionStrength", connectionInfo.getConnectionStrength());
            body.addProperty("batteryStatus", connectionInfo.getBatteryStatus());
            body.addProperty("isAppInBackground", connectionInfo.isAppInBackground());
            body.addProperty("isVideoMuted", connectionInfo.isVideoMuted());
            body.addProperty("isAudioMuted", connectionInfo.isAudioMuted());
            try {
                // Sent on the room's channel: prefix "room-" and clientId "42" give "room-42".
                signalingClient.message(channelName(clientId, roomType), body);
            } catch (IOException e) {
                Log.e(TAG, "sendConnectionInfo() failed: " + e.getMessage());
            }
        });
    }

    @Override
    public void enterRoom(String clientId, RoomType roomType) {
        executor.execute(() -> {
            SignalingClient signalingClient = client;
            // Computed before the client check so the catch can remove the same key.
            String channel = channelName(clientId, roomType);
            try {
                if (signalingClient == null) {
                    throw new IOException("Presence not started");
                }
                // Added before the enter request so the poll thread follows the channel at once
                // and handleEvent below can map the existing members to this room.
                roomIdByChannel.put(channel, clientId);
                JsonArray members = signalingClient.enter(channel, ROLE_CLIENT, null, null);
                // The client's own entry is reported with remote false, before any care
                // professional already present.
                notifyRoom(new PresenceRoomStatus(clientId, PresenceRoomStatus.PresenceRoomState.ENTERED, false, null, null, null));
                // A care professional already in the room is reported as entered at once.
                if (members != null) {
                    for (JsonElement member : members) {
                        JsonObject event = member.getAsJsonObject();
                        // Channel and type are added so each member looks like a polled "entered"
                        // event; handleEvent then keeps only members with role "hcp".
                        event.addProperty("channel", channel);
                        event.addProperty("type", "entered");
                        handleEvent(event);
                    }
                }
            } catch (IOException e) {
                // Any failure, including not being started, undoes the map entry and reports LEFT
                // with the error.
                roomIdByChannel.remove(channel);
                notifyRoom(new PresenceRoomStatus(clientId, PresenceRoomStatus.PresenceRoomState.LEFT, false,
                        new RemoteSupportError(e), null, null));
            }
        });
    }

    @Override
    public void leaveRoom(String clientId, RoomType roomType) {
        executor.execute(() -> {
            SignalingClient signalingClient = client;
            String channel = channelName(clientId, roomType);
            // Removed before the request so polling stops following the channel even if leave
            // fails; LEFT is always reported, with the error only when the request failed.
            roomIdByChannel.remove(channel);
            RemoteSupportError error = null;
            try {
                if (signalingClient != null) {
                    signalingClient.leave(channel);
                }
            } catch (IOException e) {
                error = new RemoteSupportError(e);
            }
            notifyRoom(new PresenceRoomStatus(clientId, PresenceRoomStatus.PresenceRoomState.LEFT, false, error, null, null));
        });
    }

    /**
     * Long-polls the entered channels until stopped; a care professional entering or leaving
     * becomes a remote room status. A failing poll stops the presence with the error.
     */
    private void poll() {
        while (poller == Thread.currentThread()) {
            SignalingClient signalingClient = client;
            // Snapshot per round, so rooms entered or left take effect at the next poll.
            List<String> channels = new ArrayList<>(roomIdByChannel.keySet());
            try {
                if (signalingClient == null) {
                    return;
                }
                // With no rooms, sleeps 100 ms instead of polling; the interrupt from stop ends
                // the sleep and the thread.
                if (channels.isEmpty()) {
                    Thread.sleep(100);
                    continue;
                }
                // One since cursor covers all channels, so a new channel joins the same event
                // sequence.
                JsonArray events = signalingClient.poll(channels);
                for (JsonElement element : events) {
                    handleEvent(element.getAsJsonObject());
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                // Only the current thread tears down; this runs on the poll thread itself, not the
                // executor, and reports STOPPED without STOPPING.
                if (poller == Thread.currentThread()) {
                    Log.e(TAG, "poll() failed: " + e.getMessage());
                    poller = null;
                    client = null;
                    roomIdByChannel.clear();
                    notifyState(GeneralState.STOPPED, new RemoteSupportError(e));
                }
                return;
            }
        }
    }

    /**
     * Called from the poll thread and from enterRoom on the executor;
     * {"channel":"room-42","role":"hcp","type":"left"} for room "42" gives LEFT with remote true
     * for "42".
     */
    private void handleEvent(JsonObject event) {
        JsonElement channel = event.get("channel");
        JsonElement role = event.get("role");
        if (channel == null || !channel.isJsonPrimitive() || role == null || !role.isJsonPrimitive()) {
            return;
        }
        String roomId = roomIdByChannel.get(channel.getAsString());
        // Events of channels not entered, or of members without role "hcp", are ignored.
        if (roomId == null || !ROLE_HCP.equals(role.getAsString())) {
            return;
        }
        String type = event.get("type").getAsString();
        if ("entered".equals(type)) {
            // An absent or JSON-null payload becomes null; otherwise listeners get its JSON text.
            JsonElement payload = event.get("payload");
            HashMap<String, String> info = new HashMap<>();
            if (event.has("info")) {
                // Only primitive info values are kept, as strings: {"name":"A","tags":[1]} becomes
                // {name=A}; without info the map is empty.
                for (Map.Entry<String, JsonElement> entry : event.getAsJsonObject("info").entrySet()) {
                    if (entry.getValue().isJsonPrimitive()) {
                        info.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
            notifyRoom(new PresenceRoomStatus(roomId, PresenceRoomStatus.PresenceRoomState.ENTERED, true, null,
                    payload != null && !payload.isJsonNull() ? payload.toString() : null, info));
        } else if ("left".equals(type)) {
            notifyRoom(new PresenceRoomStatus(roomId, PresenceRoomStatus.PresenceRoomState.LEFT, true, null, null, null));
        }
    }

    private String channelName(String clientId, RoomType roomType) {
        // RENDEZVOUS rooms use the RID prefix, all other types the plain one; with no prefix the
        // channel is the clientId itself.
        Object prefix = options.get(roomType == RoomType.RENDEZVOUS ? RID_CHANNEL_PREFIX_KEY : CHANNEL_PREFIX_KEY);
        return (prefix != null ? prefix.toString() : "") + clientId;
    }

    private void notifyState(GeneralState state, RemoteSupportError error) {
        for (PresenceListener listener : listeners) {
            listener.didChangeState(new GeneralStatus(state, error));
        }
    }

    private void notifyRoom(PresenceRoomStatus status) {
        for (PresenceListener listener : listeners) {
            listener.didChangeRoomState(status);
        }
    }
}
