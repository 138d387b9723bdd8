/*
 * Stand-in for the subscription (invite) backend (see BackendStandIn), under /subscription, for the
 * signed-in user. An invite accepted before sign-in (/onboarding/subscriptions/accept) has no owner
 * yet; the first user who updates its device state takes it, as the app's sign-in does.
 */
package com.galvemex.standin.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SubscriptionEndpoints implements BackendStandIn.Endpoints {

    @Override
    public void register(BackendStandIn server) {
        final BackendState state = server.state;
        server.route("GET", "/subscription/subscriptions", exchange -> {
            synchronized (state) {
                BackendState.Token token = state.token(exchange, BackendState.USER);
                if (token == null) {
                    return state.refusal(exchange);
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (BackendState.Subscription subscription : state.subscriptions.values()) {
                    if (token.owner.equals(subscription.owner)) {
                        list.add(info(subscription));
                    }
                }
                return BackendStandIn.Reply.json(200, list);
            }
        });
        server.route("POST", "/subscription/subscriptions", exchange -> {
            JsonObject request = exchange.json().getAsJsonObject();
            synchronized (state) {
                BackendState.Token token = state.token(exchange, BackendState.USER);
                if (token == null) {
                    return state.refusal(exchange);
                }
                BackendState.Subscription subscription = request.has("inviteCode")
                        ? state.subscriptionByCode(request.get("inviteCode").getAsString())
                        : state.subscription(request.get("signedSubscriptionId").getAsString());
                if (subscription == null) {
                    return BackendStandIn.Reply.error(404, "unknown_invite");
                }
                if (subscription.owner != null && !subscription.owner.equals(token.owner)) {
                    return BackendStandIn.Reply.error(409, "invite_taken");
                }
                subscription.owner = token.owner;
                subscription.starred = request.has("starred") && request.get("starred").getAsBoolean();
                return BackendStandIn.Reply.json(201, info(subscription));
            }
        });
        server.route("PUT", "/subscription/subscriptions/([^/]+)/(devicestate|user)", exchange -> {
            JsonObject request = exchange.json().getAsJsonObject();
            synchronized (state) {
                BackendState.Token token = state.token(exchange, BackendState.USER);
                if (token == null) {
                    return state.refusal(exchange);
                }
                BackendState.Subscription subscription = state.subscription(exchange.group(1));
                if (subscription == null) {
                    return BackendStandIn.Reply.error(404, "unknown_subscription");
                }
                if ("user".equals(exchange.group(2))) {
                    boolean override = request.has("override") && request.get("override").getAsBoolean();
                    if (subscription.owner != null && !subscription.owner.equals(token.owner) && !override) {
                        return BackendStandIn.Reply.error(409, "subscription_of_other_user");
                    }
                    subscription.owner = token.owner;
                } else {
                    if (subscription.owner == null && subscription.accepted) {
                        subscription.owner = token.owner;
                    }
                    if (!token.owner.equals(subscription.owner)) {
                        return BackendStandIn.Reply.error(404, "unknown_subscription");
                    }
                    subscription.deviceIsNtty = request.get("deviceIsNtty").getAsBoolean();
                    subscription.noDeviceRequired = request.get("noDeviceRequired").getAsBoolean();
                }
                return BackendStandIn.Reply.json(200, info(subscription));
            }
        });
        server.route("DELETE", "/subscription/subscriptions/([^/]+)", exchange -> {
            synchronized (state) {
                BackendState.Token token = state.token(exchange, BackendState.USER);
                if (token == null) {
                    return state.refusal(exchange);
                }
                BackendState.Subscription subscription = state.subscription(exchange.group(1));
                if (subscription == null || !token.owner.equals(subscription.owner)) {
                    return BackendStandIn.Reply.error(404, "unknown_subscription");
                }
                state.subscriptions.remove(subscription.subscriptionId);
                return BackendStandIn.Reply.empty(204);
            }
        });
    }

    private static Map<String, Object> info(BackendState.Subscription subscription) {
        Map<String, Object> info = new HashMap<>();
        info.put("subscriptionId", subscription.subscriptionId);
        info.put("hcpName", subscription.hcpName);
        info.put("starred", subscription.starred);
        return info;
    }
}
