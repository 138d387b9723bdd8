/*
 * Stand-in for the notification backend (see BackendStandIn), under /notification: registers the
 * push token of a device for the signed-in user.
 */
package com.galvemex.standin.backend;

import com.google.gson.JsonObject;

import java.util.Collections;

final class NotificationEndpoints implements BackendStandIn.Endpoints {

    @Override
    public void register(BackendStandIn server) {
        final BackendState state = server.state;
        server.route("POST", "/notification/registrations", exchange -> {
            JsonObject request = exchange.json().getAsJsonObject();
            synchronized (state) {
                BackendState.Token token = state.token(exchange, BackendState.USER);
                if (token == null) {
                    return state.refusal(exchange);
                }
                String registrationId = state.nextId("reg");
                state.pushRegistrations.put(registrationId, token.owner + " " + request.get("pushToken").getAsString());
                return BackendStandIn.Reply.json(201, Collections.singletonMap("registrationId", registrationId));
            }
        });
    }
}
