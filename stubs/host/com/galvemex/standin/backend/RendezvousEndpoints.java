/*
 * Stand-in for the rendezvous backend (see BackendStandIn), under /rendezvous: keeps the rendezvous
 * ids of the paired hearing aids as the pairing of the user or app that sent them.
 */
package com.galvemex.standin.backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

final class RendezvousEndpoints implements BackendStandIn.Endpoints {

    @Override
    public void register(BackendStandIn server) {
        final BackendState state = server.state;
        server.route("POST", "/rendezvous/pairings", exchange -> {
            JsonElement request = exchange.json();
            synchronized (state) {
                BackendState.Token token = state.token(exchange, BackendState.USER, BackendState.APP);
                if (token == null) {
                    return state.refusal(exchange);
                }
                List<String> ids = new ArrayList<>();
                for (JsonElement id : request.getAsJsonObject().getAsJsonArray("rendezvousIds")) {
                    ids.add(id.getAsString());
                }
                state.pairings.put(token.owner, ids);
                return BackendStandIn.Reply.empty(204);
            }
        });
    }
}
