/*
 * Stand-in for the signaling backend of remote support (see BackendStandIn): channels (rooms)
 * with their members in memory, and one log of events (a member entered, left or sent a message)
 * that members long-poll. The care professional is a member with role "hcp", so a test plays one
 * by entering a room. Every call needs a token the stand-in issued.
 */
package com.galvemex.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SignalingEndpoints implements BackendStandIn.Endpoints {

    /** Token kind of a care professional's token (BackendState.issueToken). */
    public static final String HCP = "hcp";
    private static final long POLL_WAIT_MS = 1000;

    /** Members by channel: member id to its "entered" event. */
    private final Map<String, Map<String, JsonObject>> channels = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();

    @Override
    public void register(BackendStandIn server) {
        final BackendState state = server.state;
        server.route("POST", "/signaling/connect", exchange -> {
            if (state.token(exchange, BackendState.USER, BackendState.APP, HCP) == null) {
                return state.refusal(exchange);
            }
            return BackendStandIn.Reply.json(200, new JsonObject());
        });
        server.route("POST", "/signaling/(enter|leave|message)", exchange -> {
            if (state.token(exchange, BackendState.USER, BackendState.APP, HCP) == null) {
                return state.refusal(exchange);
            }
            JsonObject body = exchange.json().getAsJsonObject();
            if (!body.has("channel") || !body.has("memberId")) {
                return BackendStandIn.Reply.error(400, "invalid_request");
            }
            return BackendStandIn.Reply.json(200, post(exchange.group(1), body));
        });
        server.route("GET", "/signaling/events", exchange -> {
            if (state.token(exchange, BackendState.USER, BackendState.APP, HCP) == null) {
                return state.refusal(exchange);
            }
            Map<String, String> query = exchange.query();
            List<String> wanted = Arrays.asList(query.getOrDefault("channels", "").split(","));
            long since = Long.parseLong(query.getOrDefault("since", "0"));
            try {
                return BackendStandIn.Reply.json(200, poll(wanted, query.get("memberId"), since));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return BackendStandIn.Reply.error(503, "interrupted");
            }
        });
    }

    /** The members of a channel, by member id. */
    public synchronized Map<String, JsonObject> members(String channel) {
        return new LinkedHashMap<>(channels.getOrDefault(channel, new LinkedHashMap<>()));
    }

    private synchronized JsonObject post(String type, JsonObject body) {
        String channel = body.get("channel").getAsString();
        String memberId = body.get("memberId").getAsString();
        Map<String, JsonObject> members = channels.computeIfAbsent(channel, key -> new LinkedHashMap<>());
        JsonObject reply = new JsonObject();
        JsonObject event = new JsonObject();
        event.addProperty("seq", events.size() + 1);
        event.addProperty("type", "enter".equals(type) ? "entered" : "leave".equals(type) ? "left" : "message");
        event.addProperty("channel", channel);
        event.addProperty("memberId", memberId);
        JsonObject member = members.get(memberId);
        String role = member != null ? member.get("role").getAsString() : "client";
        if ("enter".equals(type)) {
            role = body.has("role") ? body.get("role").getAsString() : "client";
            JsonArray others = new JsonArray();
            for (JsonObject other : members.values()) {
                if (!other.get("memberId").getAsString().equals(memberId)) {
                    others.add(other.deepCopy());
                }
            }
            reply.add("members", others);
            copy(body, event, "payload");
            copy(body, event, "info");
        } else if ("message".equals(type)) {
            copy(body, event, "body");
        }
        event.addProperty("role", role);
        if ("enter".equals(type)) {
            members.put(memberId, event);
        } else if ("leave".equals(type)) {
            members.remove(memberId);
        }
        events.add(event);
        notifyAll();
        return reply;
    }

    private synchronized JsonObject poll(List<String> wanted, String memberId, long since) throws InterruptedException {
        long deadline = System.currentTimeMillis() + POLL_WAIT_MS;
        JsonArray found = new JsonArray();
        while (true) {
            for (int i = (int) Math.min(since, events.size()); i < events.size(); i++) {
                JsonObject event = events.get(i);
                if (wanted.contains(event.get("channel").getAsString())
                        && !event.get("memberId").getAsString().equals(memberId)) {
                    found.add(event.deepCopy());
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (found.size() > 0 || left <= 0) {
                break;
            }
            since = events.size();
            wait(left);
        }
        JsonObject reply = new JsonObject();
        reply.add("events", found);
        reply.addProperty("next", events.size());
        return reply;
    }

    private static void copy(JsonObject from, JsonObject to, String key) {
        JsonElement value = from.get(key);
        if (value != null) {
            to.add(key, value);
        }
    }
}
