/*
 * Stand-in for the e-monitor backend (see BackendStandIn), under /emonitor, for the signed-in
 * user: hearing-goal tasks and their feedback, hearing-diary feedbacks and their messages.
 */
package com.galvemex.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class EMonitorEndpoints implements BackendStandIn.Endpoints {

    private static final String TASK = "/emonitor/relationships/([^/]+)/explorationperiods/([^/]+)/tasks/([^/]+)";
    private static final int STATUS_FEEDBACK_GIVEN = 4;

    @Override
    public void register(BackendStandIn server) {
        final BackendState state = server.state;
        server.route("GET", TASK, exchange -> {
            synchronized (state) {
                if (state.token(exchange, BackendState.USER) == null) {
                    return state.refusal(exchange);
                }
                JsonObject task = task(state, exchange);
                return task == null ? BackendStandIn.Reply.error(404, "unknown_task") : BackendStandIn.Reply.json(200, task);
            }
        });
        server.route("POST", TASK + "/feedback", exchange -> {
            JsonObject answers = exchange.json().getAsJsonObject();
            synchronized (state) {
                if (state.token(exchange, BackendState.USER) == null) {
                    return state.refusal(exchange);
                }
                JsonObject task = task(state, exchange);
                if (task == null) {
                    return BackendStandIn.Reply.error(404, "unknown_task");
                }
                // the answers select the ratings: {"questionId": ["ratingId", ...]}
                for (JsonElement question : task.getAsJsonArray("Questions")) {
                    String questionId = question.getAsJsonObject().get("Id").getAsString();
                    JsonArray selected = answers.has(questionId) ? answers.getAsJsonArray(questionId) : new JsonArray();
                    for (JsonElement rating : question.getAsJsonObject().getAsJsonArray("Ratings")) {
                        JsonObject r = rating.getAsJsonObject();
                        r.addProperty("IsSelected", selected.contains(r.get("Id")));
                    }
                }
                task.addProperty("Status", STATUS_FEEDBACK_GIVEN);
                return BackendStandIn.Reply.empty(204);
            }
        });
        server.route("POST", "/emonitor/feedbacks", exchange -> {
            JsonObject feedback = exchange.json().getAsJsonObject();
            synchronized (state) {
                BackendState.Token token = state.token(exchange, BackendState.USER);
                if (token == null) {
                    return state.refusal(exchange);
                }
                feedback.addProperty("id", state.nextId("fb"));
                feedback.addProperty("owner", token.owner);
                feedback.addProperty("state", "final");
                state.feedbacks.add(feedback);
                return BackendStandIn.Reply.json(201, feedback);
            }
        });
        server.route("GET", "/emonitor/feedbacks", exchange -> {
            Map<String, String> query = exchange.query();
            synchronized (state) {
                BackendState.Token token = state.token(exchange, BackendState.USER);
                if (token == null) {
                    return state.refusal(exchange);
                }
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject feedback : state.feedbacks) {
                    if (token.owner.equals(feedback.get("owner").getAsString())
                            && (!query.containsKey("state") || query.get("state").equals(feedback.get("state").getAsString()))) {
                        list.add(feedback);
                    }
                }
                return BackendStandIn.Reply.json(200, list);
            }
        });
        server.route("GET", "/emonitor/relationships/([^/]+)/feedbacks/([^/]+)/messages", exchange -> {
            synchronized (state) {
                if (state.token(exchange, BackendState.USER) == null) {
                    return state.refusal(exchange);
                }
                List<JsonObject> messages = state.feedbackMessages.get(exchange.group(2));
                return BackendStandIn.Reply.json(200, messages == null ? new ArrayList<JsonObject>() : messages);
            }
        });
        server.route("POST", "/emonitor/relationships/([^/]+)/feedbacks/([^/]+)/messages", exchange -> {
            JsonObject message = exchange.json().getAsJsonObject();
            synchronized (state) {
                BackendState.Token token = state.token(exchange, BackendState.USER);
                if (token == null) {
                    return state.refusal(exchange);
                }
                message.addProperty("id", state.nextId("msg"));
                message.addProperty("sender", token.owner);
                state.feedbackMessages.computeIfAbsent(exchange.group(2), id -> new ArrayList<>()).add(message);
                return BackendStandIn.Reply.empty(201);
            }
        });
    }

    private static JsonObject task(BackendState state, BackendStandIn.Exchange exchange) {
        return state.tasks.get(exchange.group(1) + "/" + exchange.group(2) + "/" + exchange.group(3));
    }
}
