/*
 * Stand-in for the event-report uploader (see BackendStandIn): POST /upload/events keeps each
 * report with its headers and answers 202, or 503 while BackendState.uploadFailures is above 0.
 */
package com.galvemex.standin.backend;

import java.util.HashMap;
import java.util.Map;

final class UploadEndpoints implements BackendStandIn.Endpoints {

    private static final String[] HEADERS = {"Authorization", "Content-Type", "X-Payload-Type", "X-Timestamp", "X-Allow-Analytics"};

    @Override
    public void register(BackendStandIn server) {
        final BackendState state = server.state;
        server.route("POST", "/upload/events", exchange -> {
            synchronized (state) {
                if (state.token(exchange, BackendState.USER, BackendState.APP) == null) {
                    return state.refusal(exchange);
                }
                if (state.uploadFailures > 0) {
                    state.uploadFailures--;
                    return BackendStandIn.Reply.error(503, "unavailable");
                }
                Map<String, String> headers = new HashMap<>();
                for (String name : HEADERS) {
                    headers.put(name, exchange.header(name));
                }
                state.uploads.add(new BackendState.Upload(headers, exchange.body));
                return BackendStandIn.Reply.empty(202);
            }
        });
    }
}
