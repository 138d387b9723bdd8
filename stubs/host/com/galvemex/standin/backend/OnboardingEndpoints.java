/*
 * Stand-in for the onboarding backend (see BackendStandIn), under /onboarding, for the app:
 * creates accounts and accepts invites before sign-in.
 */
package com.galvemex.standin.backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class OnboardingEndpoints implements BackendStandIn.Endpoints {

    @Override
    public void register(BackendStandIn server) {
        final BackendState state = server.state;
        server.route("POST", "/onboarding/users(/activate)?", exchange -> {
            JsonObject request = exchange.json().getAsJsonObject();
            synchronized (state) {
                if (state.token(exchange, BackendState.APP) == null) {
                    return state.refusal(exchange);
                }
                String email = string(request, "email");
                if (email == null || string(request, "password") == null) {
                    return BackendStandIn.Reply.error(400, "missing_field");
                }
                if (state.accounts.containsKey(email)) {
                    return BackendStandIn.Reply.error(409, "account_exists");
                }
                boolean activate = exchange.group(1) != null;
                BackendState.Subscription subscription = null;
                if (activate) {
                    subscription = state.subscription(string(request, "signedSubscriptionId"));
                    if (subscription == null) {
                        return BackendStandIn.Reply.error(404, "unknown_invite");
                    }
                }
                BackendState.Account account = state.addAccount(email, string(request, "password"));
                account.firstName = string(request, "firstName");
                account.lastName = string(request, "lastName");
                account.country = string(request, "country");
                account.language = string(request, "language");
                account.activated = activate;
                if (!activate) {
                    return BackendStandIn.Reply.empty(201);
                }
                subscription.accepted = true;
                Map<String, String> body = new HashMap<>();
                body.put("profileId", "profile-" + email);
                return BackendStandIn.Reply.json(201, body);
            }
        });
        server.route("POST", "/onboarding/subscriptions/accept", exchange -> {
            JsonObject request = exchange.json().getAsJsonObject();
            synchronized (state) {
                if (state.token(exchange, BackendState.APP) == null) {
                    return state.refusal(exchange);
                }
                BackendState.Subscription subscription = request.has("inviteCode")
                        ? state.subscriptionByCode(string(request, "inviteCode"))
                        : state.subscription(string(request, "signedSubscriptionId"));
                if (subscription == null) {
                    return BackendStandIn.Reply.error(404, "unknown_invite");
                }
                subscription.accepted = true;
                Map<String, String> body = new HashMap<>();
                body.put("subscriptionId", subscription.subscriptionId);
                body.put("email", subscription.owner);
                return BackendStandIn.Reply.json(200, body);
            }
        });
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }
}
