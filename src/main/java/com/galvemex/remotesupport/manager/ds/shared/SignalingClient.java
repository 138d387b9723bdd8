/*
 * Wraps the signaling backend's HTTP API with OkHttp: connect, enter, leave and message POST a
 * JSON body with memberId added, and poll GETs "events" for a list of channels. Every request
 * carries the bearer token and goes through execute, which turns a non-2xx reply into an
 * IOException and parses the body as a JSON object. The since cursor is the only mutable state:
 * each poll sends it and stores the reply's "next".
 */
package com.galvemex.remotesupport.manager.ds.shared;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the signaling backend shared by presence, conference and fitting: a member posts to
 * channels (enter, leave, message) and long-polls the events of the channels it follows. Every
 * call carries the bearer token.
 */
public class SignalingClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient httpClient;
    private final HttpUrl baseUrl;
    private final String token;
    private final String memberId;
    /**
     * Event cursor, 0 for a new client.
     */
    private long since;

    public SignalingClient(String baseUrl, String token, String memberId) {
        // HttpUrl.parse returns null for malformed or non-http(s) text, so both that and a null
        // url end in IllegalArgumentException.
        HttpUrl url = baseUrl != null ? HttpUrl.parse(baseUrl) : null;
        if (url == null) {
            throw new IllegalArgumentException("Invalid signaling url: " + baseUrl);
        }
        this.baseUrl = url;
        this.token = token;
        this.memberId = memberId;
        // The 10-second read timeout bounds each long poll; a reply slower than that fails as an
        // IOException.
        this.httpClient = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();
    }

    public String getMemberId() {
        return memberId;
    }

    public void connect() throws IOException {
        post("connect", new JsonObject());
    }

    /**
     * Returns the members already in the channel ("members": memberId, role, payload, info).
     */
    public JsonArray enter(String channel, String role, JsonElement payload, JsonObject info) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("channel", channel);
        body.addProperty("role", role);
        if (payload != null) {
            body.add("payload", payload);
        }
        if (info != null) {
            body.add("info", info);
        }
        // Null when the reply has no "members" array, as with an empty body.
        return post("enter", body).getAsJsonArray("members");
    }

    public void leave(String channel) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("channel", channel);
        post("leave", body);
    }

    public void message(String channel, JsonObject message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("channel", channel);
        // The caller's message travels under "body", which is where receivers of polled message
        // events read it.
        body.add("body", message);
        post("message", body);
    }

    /**
     * Returns the events of the given channels that other members caused since the last poll,
     * waiting a short while for one when there is none yet.
     */
    public JsonArray poll(List<String> channels) throws IOException {
        // Channels are joined with commas, e.g. ["a","b"] with since 0 asks for
        // events?channels=a,b&memberId=...&since=0.
        HttpUrl url = baseUrl.newBuilder().addPathSegments("events")
                .addQueryParameter("channels", String.join(",", channels))
                .addQueryParameter("memberId", memberId)
                .addQueryParameter("since", String.valueOf(since))
                .build();
        Request request = new Request.Builder().url(url).header("Authorization", "Bearer " + token).get().build();
        JsonObject result = execute(request);
        // Advanced only after a successful reply, so a failed poll retries from the same cursor.
        since = result.get("next").getAsLong();
        return result.getAsJsonArray("events");
    }

    private JsonObject post(String path, JsonObject body) throws IOException {
        // Adds memberId to the body the caller passed in.
        body.addProperty("memberId", memberId);
        HttpUrl url = baseUrl.newBuilder().addPathSegments(path).build();
        Request request = new Request.Builder().url(url).header("Authorization", "Bearer " + token)
                .post(RequestBody.create(JSON, body.toString())).build();
        return execute(request);
    }

    private JsonObject execute(Request request) throws IOException {
        // try-with-resources closes the response, releasing the connection on success and on
        // error.
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Signaling " + request.url().encodedPath() + " failed: HTTP " + response.code());
            }
            String text = response.body() != null ? response.body().string() : "";
            // An empty body becomes an empty object, so lookups return null; a body that is JSON
            // but not an object throws a RuntimeException, not an IOException.
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }
}
