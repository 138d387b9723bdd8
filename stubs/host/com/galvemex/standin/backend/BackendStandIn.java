/*
 * Stand-in for the app's backend servers, which can't be had here: one local HTTP server on
 * 127.0.0.1 that serves every endpoint the app's backend clients call, answering from state kept
 * in memory (BackendState). Each group of endpoints is a separate Endpoints class; other areas add
 * theirs with add(...).
 */
package com.galvemex.standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStandIn {

    /** The base that res/xml/config_defaults.xml gives every backend URL. */
    public static final String DEFAULT_BASE = "http://127.0.0.1:8480";

    /** A group of endpoints that registers its routes on the server. */
    public interface Endpoints {
        void register(BackendStandIn server);
    }

    public interface Handler {
        Reply handle(Exchange exchange) throws IOException;
    }

    public final BackendState state = new BackendState();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Route> routes = new CopyOnWriteArrayList<>();

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
    }

    /** Starts the server on a free port with the distance-support endpoints and the web pages. */
    public static BackendStandIn start() throws IOException {
        return start(0);
    }

    /** Starts the server on the given port (0: a free one) with the distance-support endpoints and the web pages. */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn standIn = new BackendStandIn(port);
        standIn.add(new TokenEndpoints())
                .add(new SubscriptionEndpoints())
                .add(new OnboardingEndpoints())
                .add(new EMonitorEndpoints())
                .add(new NotificationEndpoints())
                .add(new RendezvousEndpoints())
                .add(new UploadEndpoints())
                .add(new ProfileEndpoints())
                .add(new FittingStateEndpoints())
                .add(new WebEndpoints());
        standIn.server.start();
        return standIn;
    }

    public BackendStandIn add(Endpoints endpoints) {
        endpoints.register(this);
        return this;
    }

    /** Serves method + path (a regular expression over the path, without the query). */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The given URL with DEFAULT_BASE replaced by this server's base. */
    public String repoint(String url) {
        return url != null && url.startsWith(DEFAULT_BASE) ? baseUrl() + url.substring(DEFAULT_BASE.length()) : url;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void dispatch(HttpExchange httpExchange) throws IOException {
        Reply reply;
        try {
            reply = answer(httpExchange);
        } catch (RuntimeException e) {
            reply = Reply.error(500, "server_error");
        }
        byte[] body = reply.body == null ? null : reply.body.getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            httpExchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        if (reply.location != null) {
            httpExchange.getResponseHeaders().set("Location", reply.location);
        }
        httpExchange.sendResponseHeaders(reply.code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = httpExchange.getResponseBody()) {
                out.write(body);
            }
        }
        httpExchange.close();
    }

    private Reply answer(HttpExchange httpExchange) throws IOException {
        String path = httpExchange.getRequestURI().getPath();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (matcher.matches()) {
                pathKnown = true;
                if (route.method.equals(httpExchange.getRequestMethod())) {
                    return route.handler.handle(new Exchange(httpExchange, matcher, readAll(httpExchange.getRequestBody())));
                }
            }
        }
        return pathKnown ? Reply.error(405, "method_not_allowed") : Reply.error(404, "not_found");
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    /** One request: its path groups, query, headers and body. */
    public static final class Exchange {
        public final String method;
        public final String body;
        private final HttpExchange httpExchange;
        private final Matcher matcher;

        Exchange(HttpExchange httpExchange, Matcher matcher, String body) {
            this.httpExchange = httpExchange;
            this.matcher = matcher;
            this.method = httpExchange.getRequestMethod();
            this.body = body;
        }

        public String group(int index) {
            return matcher.group(index);
        }

        public String header(String name) {
            return httpExchange.getRequestHeaders().getFirst(name);
        }

        /** The token of an "Authorization: Bearer ..." header, or null. */
        public String bearer() {
            String authorization = header("Authorization");
            return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        }

        public Map<String, String> query() {
            return decode(httpExchange.getRequestURI().getRawQuery());
        }

        /** The body as application/x-www-form-urlencoded fields. */
        public Map<String, String> form() {
            return decode(body);
        }

        public JsonElement json() {
            return JsonParser.parseString(body.isEmpty() ? "null" : body);
        }

        private static Map<String, String> decode(String encoded) {
            Map<String, String> fields = new HashMap<>();
            if (encoded == null || encoded.isEmpty()) {
                return fields;
            }
            try {
                for (String pair : encoded.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return fields;
        }
    }

    /** The answer to one request. */
    public static final class Reply {
        private static final Gson GSON = new Gson();

        final int code;
        final String body;
        final String contentType;
        String location;

        private Reply(int code, String body, String contentType) {
            this.code = code;
            this.body = body;
            this.contentType = contentType;
        }

        public static Reply json(int code, Object body) {
            return new Reply(code, body instanceof JsonElement ? body.toString() : GSON.toJson(body), "application/json");
        }

        /** This reply with a Location header. */
        public Reply at(String location) {
            this.location = location;
            return this;
        }

        public static Reply html(int code, String body) {
            return new Reply(code, body, "text/html; charset=utf-8");
        }

        public static Reply empty(int code) {
            return new Reply(code, null, null);
        }

        public static Reply error(int code, String error) {
            Map<String, String> body = new HashMap<>();
            body.put("error", error);
            return json(code, body);
        }
    }
}
