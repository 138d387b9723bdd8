/*
 * Stand-in for the fitting-state service (see BackendStandIn), which the remote-control core asks
 * through the app's FittingStateClient: POST /fittingstate takes an aid's gzipped, Base64-encoded
 * fitting blob with the aid's type, private label and brand, and answers 201 with the Location of
 * the fitting state it creates; GET on that Location says "created" the first time and then gives
 * the fitting state, gzipped and Base64-encoded: the blob under a line naming the aid it is for.
 * Both need an app token and the API key.
 */
package com.galvemex.standin.backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class FittingStateEndpoints implements BackendStandIn.Endpoints {

    private static final int CREATED = 1;
    private static final int READY = 2;

    @Override
    public void register(BackendStandIn server) {
        final BackendState state = server.state;
        server.route("POST", "/fittingstate", exchange -> {
            synchronized (state) {
                BackendStandIn.Reply refusal = refusal(state, exchange);
                if (refusal != null) {
                    return refusal;
                }
                JsonObject request = exchange.json().getAsJsonObject();
                byte[] blob = gunzip(Base64.getMimeDecoder().decode(request.get("binary").getAsString()));
                BackendState.FittingState fittingState = state.addFittingState(request.get("hiVersion").getAsString(),
                        request.get("privateLabel").getAsString(), request.get("mainBrand").getAsString(), blob);
                return BackendStandIn.Reply.json(201, resource(fittingState, CREATED, ""))
                        .at(server.baseUrl() + "/fittingstate/" + fittingState.id);
            }
        });
        server.route("GET", "/fittingstate/(\\d+)", exchange -> {
            synchronized (state) {
                BackendStandIn.Reply refusal = refusal(state, exchange);
                if (refusal != null) {
                    return refusal;
                }
                BackendState.FittingState fittingState = state.fittingStates.get(Integer.valueOf(exchange.group(1)));
                if (fittingState == null) {
                    return BackendStandIn.Reply.error(404, "not_found");
                }
                if (fittingState.polls++ == 0) {
                    return BackendStandIn.Reply.json(200, resource(fittingState, CREATED, ""));
                }
                return BackendStandIn.Reply.json(200, resource(fittingState, READY,
                        Base64.getEncoder().encodeToString(gzip(fittingState(fittingState)))));
            }
        });
    }

    /** The fitting state the service derives from an aid's fitting blob. */
    private static byte[] fittingState(BackendState.FittingState fittingState) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("fitting state of " + fittingState.hiVersion + " " + fittingState.privateLabel + " "
                + fittingState.mainBrand + "\n").getBytes(StandardCharsets.UTF_8));
        out.write(fittingState.fittingBlob);
        return out.toByteArray();
    }

    private static BackendStandIn.Reply refusal(BackendState state, BackendStandIn.Exchange exchange) {
        if (state.token(exchange, BackendState.APP) == null) {
            return state.refusal(exchange);
        }
        return state.apiKey.equals(exchange.header("apikey")) ? null : BackendStandIn.Reply.error(403, "invalid_api_key");
    }

    private static JsonObject resource(BackendState.FittingState fittingState, int status, String binary) {
        JsonObject resource = new JsonObject();
        resource.addProperty("id", String.valueOf(fittingState.id));
        resource.addProperty("resourceStatus", status);
        resource.addProperty("timestamp", System.currentTimeMillis());
        resource.addProperty("binary", binary);
        return resource;
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }
}
