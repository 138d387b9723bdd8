/*
 * Stand-in for the backend's data (see BackendStandIn): accounts, app clients, issued tokens,
 * invites and subscriptions, hearing-goal tasks, feedbacks and their messages, rendezvous-id
 * pairings, push registrations, password resets, uploaded event reports, fitting states and the
 * web pages, all in memory.
 */
package com.galvemex.standin.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendState {

    public static final String APP = "m2m";
    public static final String USER = "b2c";
    private static final long TOKEN_LIFETIME_MS = 3600_000L;

    public static final class Account {
        public final String email;
        public String password;
        public String firstName;
        public String lastName;
        public String country;
        public String language;
        public boolean activated;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    public static final class Token {
        public final String kind;
        /** The account of a user token, the client id of an app token. */
        public final String owner;
        public long expiresAt;

        Token(String kind, String owner, long expiresAt) {
            this.kind = kind;
            this.owner = owner;
            this.expiresAt = expiresAt;
        }
    }

    public static final class Subscription {
        public final String subscriptionId;
        public final String inviteCode;
        public final String signedSubscriptionId;
        public final String hcpName;
        /** The account the subscription belongs to, or null while nobody has added it. */
        public String owner;
        public boolean accepted;
        public boolean starred;
        public Boolean deviceIsNtty;
        public Boolean noDeviceRequired;

        Subscription(String subscriptionId, String inviteCode, String signedSubscriptionId, String hcpName) {
            this.subscriptionId = subscriptionId;
            this.inviteCode = inviteCode;
            this.signedSubscriptionId = signedSubscriptionId;
            this.hcpName = hcpName;
        }
    }

    /** One request to the uploader: its headers and body. */
    public static final class Upload {
        public final Map<String, String> headers;
        public final String body;

        Upload(Map<String, String> headers, String body) {
            this.headers = headers;
            this.body = body;
        }
    }

    /** A fitting state computed from the fitting blob of one aid. */
    public static final class FittingState {
        public final int id;
        public final String hiVersion;
        public final String privateLabel;
        public final String mainBrand;
        public final byte[] fittingBlob;
        /** How often it was asked for; the first answer says it is still being created. */
        public int polls;

        FittingState(int id, String hiVersion, String privateLabel, String mainBrand, byte[] fittingBlob) {
            this.id = id;
            this.hiVersion = hiVersion;
            this.privateLabel = privateLabel;
            this.mainBrand = mainBrand;
            this.fittingBlob = fittingBlob;
        }
    }

    private final AtomicInteger ids = new AtomicInteger();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> appClients = new HashMap<>();
    public final Map<String, Token> tokens = new HashMap<>();
    public final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    /** Tasks by "relationshipId/explorationPeriodId/taskId". */
    public final Map<String, JsonObject> tasks = new HashMap<>();
    public final List<JsonObject> feedbacks = new ArrayList<>();
    public final Map<String, List<JsonObject>> feedbackMessages = new HashMap<>();
    /** Rendezvous ids sent as the pairing, by token owner. */
    public final Map<String, List<String>> pairings = new HashMap<>();
    public final Map<String, String> pushRegistrations = new HashMap<>();
    public final List<Map<String, String>> passwordResets = new ArrayList<>();
    public final List<Upload> uploads = new ArrayList<>();
    public final Map<Integer, FittingState> fittingStates = new LinkedHashMap<>();
    /** The HTML of the pages under /web, by their path after /web/ (see WebEndpoints). */
    public final Map<String, String> webPages = new HashMap<>();
    /** The API key the fitting-state service takes, as res/xml/config_defaults.xml gives it. */
    public String apiKey = "dsapp-api-key";
    /** The privacy version users must have accepted to sign in, or null for none. */
    public String privacyVersion;
    /** How many of the next uploads fail with 503. */
    public int uploadFailures;

    public BackendState() {
        // the app's own client, as res/xml/config_defaults.xml names it
        appClients.put("dsapp", "dsapp-secret");
    }

    public synchronized Account addAccount(String email, String password) {
        Account account = new Account(email, password);
        account.activated = true;
        accounts.put(email, account);
        return account;
    }

    /** A new invite of a care professional, not yet added by anyone. */
    public synchronized Subscription addInvite(String inviteCode, String hcpName) {
        int id = ids.incrementAndGet();
        Subscription subscription = new Subscription("sub-" + id, inviteCode, "signed-" + UUID.randomUUID(), hcpName);
        subscriptions.put(subscription.subscriptionId, subscription);
        return subscription;
    }

    public synchronized void addTask(JsonObject task) {
        tasks.put(task.get("RelationshipId").getAsString() + "/" + task.get("ExplorationPeriodId").getAsString()
                + "/" + task.get("Id").getAsString(), task);
    }

    public synchronized FittingState addFittingState(String hiVersion, String privateLabel, String mainBrand, byte[] fittingBlob) {
        FittingState fittingState = new FittingState(ids.incrementAndGet(), hiVersion, privateLabel, mainBrand, fittingBlob);
        fittingStates.put(fittingState.id, fittingState);
        return fittingState;
    }

    public synchronized String issueToken(String kind, String owner) {
        String token = kind + "-" + UUID.randomUUID();
        tokens.put(token, new Token(kind, owner, System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        return token;
    }

    /** Lets every token issued so far run out. */
    public synchronized void expireTokens() {
        for (Token token : tokens.values()) {
            token.expiresAt = 0;
        }
    }

    public synchronized String nextId(String prefix) {
        return prefix + "-" + ids.incrementAndGet();
    }

    /** The subscription with the given id or signed id, or null. */
    public synchronized Subscription subscription(String id) {
        for (Subscription subscription : subscriptions.values()) {
            if (subscription.subscriptionId.equals(id) || subscription.signedSubscriptionId.equals(id)) {
                return subscription;
            }
        }
        return null;
    }

    public synchronized Subscription subscriptionByCode(String inviteCode) {
        for (Subscription subscription : subscriptions.values()) {
            if (inviteCode != null && inviteCode.equals(subscription.inviteCode)) {
                return subscription;
            }
        }
        return null;
    }

    /**
     * The valid token of the request if it is of one of the given kinds, else null; see refusal().
     */
    public synchronized Token token(BackendStandIn.Exchange exchange, String... kinds) {
        Token token = tokens.get(exchange.bearer());
        if (token == null || token.expiresAt < System.currentTimeMillis()
                || !Arrays.asList(kinds).contains(token.kind)) {
            return null;
        }
        return token;
    }

    /** The answer to a request whose token() was null. */
    public synchronized BackendStandIn.Reply refusal(BackendStandIn.Exchange exchange) {
        Token token = tokens.get(exchange.bearer());
        if (token == null) {
            return BackendStandIn.Reply.error(401, "invalid_token");
        }
        if (token.expiresAt < System.currentTimeMillis()) {
            return BackendStandIn.Reply.error(401, "token_expired");
        }
        return BackendStandIn.Reply.error(403, "wrong_token_kind");
    }

    public synchronized List<Upload> uploads() {
        return Collections.unmodifiableList(new ArrayList<>(uploads));
    }
}
