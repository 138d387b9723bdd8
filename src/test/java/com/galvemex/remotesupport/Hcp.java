/*
 * Joins a signaling room through SignalingClient in the "hcp" role, offering an invitation that
 * names its call channel, and collects the messages it receives. A daemon thread polls the channel
 * list in a loop and appends each event's "body" object to received. enter adds the room to that
 * list so later polls include it, and find scans what has been collected so far. stop only clears
 * the flag, so the loop ends after its current poll returns.
 */
package com.galvemex.remotesupport;

import com.galvemex.remotesupport.manager.ds.shared.SignalingClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A care professional played on the signaling stand-in: enters a client's room with a call
 * invitation and collects what the app sends on the call channel and in the room.
 */
public final class Hcp {

    public final String token;
    public final String callChannel = "call-1";
    /**
     * Copy-on-write lists let the poll thread append while find iterates, and let enter add a room
     * while poll reads the channels.
     */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private final List<String> channels = new CopyOnWriteArrayList<>();
    private final SignalingClient client;
    private final String url;
    /**
     * The flag is volatile so that the value cleared by stop is seen by the poll thread.
     */
    private volatile boolean listening = true;

    public Hcp(String url, String token) {
        this.url = url;
        this.token = token;
        this.client = new SignalingClient(url, token, "hcp-1");
        channels.add(callChannel);
        Thread thread = new Thread(() -> {
            while (listening) {
                try {
                    for (JsonElement event : client.poll(channels)) {
                        JsonObject body = event.getAsJsonObject().getAsJsonObject("body");
                        if (body != null) {
                            received.add(body);
                        }
                    }
                } catch (IOException e) {
                    // An IOException ends the thread for good, and nothing is collected after it.
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void enter(String room) throws IOException {
        JsonObject invitation = new JsonObject();
        invitation.addProperty("url", url);
        invitation.addProperty("channel", callChannel);
        invitation.addProperty("token", token);
        JsonObject info = new JsonObject();
        info.addProperty("PRESENCE_INFO_FIRST_NAME", "Eva");
        info.addProperty("PRESENCE_INFO_LAST_NAME", "Muster");
        info.addProperty("PRESENCE_INFO_SESSION_ID", "session-1");
        info.addProperty("PRESENCE_INFO_IS_ANONYMOUS", "false");
        client.enter(room, "hcp", invitation, info);
        // The room is polled only once enter has returned without an exception.
        channels.add(room);
    }

    public void leave(String room) throws IOException {
        client.leave(room);
    }

    public void send(JsonObject message) throws IOException {
        client.message(callChannel, message);
    }

    /** The first message received with the given field value, or null. */
    public JsonObject find(String field, String value) {
        for (JsonObject message : received) {
            if (message.has(field) && value.equals(message.get(field).getAsString())) {
                return message;
            }
        }
        return null;
    }

    public void stop() {
        listening = false;
    }

}
