// Stand-in for the XMediator ad server (an ad service): a plain HTTP server on 127.0.0.1, started
// in-process, that answers the SDK's requests from a small configuration and from the request.
package com.drabenex.adserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves POST /xmediator/init, POST /xmediator/waterfall and, when notifications are on, the
 * winner notification POST to /xmediator/notification. The port is chosen when the server starts;
 * {@link #getUrl()} gives the base URL to hand to the SDK's HostSupplier. Every request is recorded
 * with its path, headers and JSON body.
 */
public final class StandInAdServer {

    /** A network the init answer lists. */
    public static final class Partner {
        public final String id;
        public final String name;
        public final String classname;
        public final Map<String, Object> params = new LinkedHashMap<>();
        /** Ad unit id -> bid slots ({"bid_id", "ad_type", "bid_type"}). */
        public final Map<String, List<Map<String, Object>>> bidConfig = new LinkedHashMap<>();
        public boolean earlyInit = true;
        /** "client_bidding", "server_bidding" or null for a partner that only takes waterfall part. */
        public String mode;

        public Partner(String id, String name, String classname) {
            this.id = id;
            this.name = name;
            this.classname = classname;
        }

        public Partner param(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Partner earlyInit(boolean earlyInit) {
            this.earlyInit = earlyInit;
            return this;
        }

        public Partner mode(String mode) {
            this.mode = mode;
            return this;
        }

        public Partner bidSlot(String adUnitId, String bidId, String adType, String bidType) {
            Map<String, Object> slot = new LinkedHashMap<>();
            slot.put("bid_id", bidId);
            slot.put("ad_type", adType);
            if (bidType != null) slot.put("bid_type", bidType);
            bidConfig.computeIfAbsent(adUnitId, k -> new ArrayList<>()).add(slot);
            return this;
        }
    }

    /**
     * One waterfall instance, answered for the ad unit and ad type it was added under. An instance
     * tied to a bidder ({@link #fromPrebid}) is answered only when the request carries a prebid of
     * that partner id, with the prebid's eCPM and its params added to the instance's.
     */
    public static final class Instance {
        public final String name;
        public final String classname;
        public final Map<String, Object> params = new LinkedHashMap<>();
        public float ecpm;
        public int confidence = 100;
        public String reason;
        /** Milliseconds; null leaves the field out. */
        public Long loadTimeout;
        public Long impressionTimeout;
        public String prebidPartnerId;

        public Instance(String name, String classname, float ecpm) {
            this.name = name;
            this.classname = classname;
            this.ecpm = ecpm;
        }

        public Instance param(String key, Object value) {
            params.put(key, value);
            return this;
        }

        /** -1 makes the SDK skip the instance (with the reason, when given). */
        public Instance confidence(int confidence, String reason) {
            this.confidence = confidence;
            this.reason = reason;
            return this;
        }

        public Instance loadTimeout(long millis) {
            loadTimeout = millis;
            return this;
        }

        public Instance impressionTimeout(long millis) {
            impressionTimeout = millis;
            return this;
        }

        public Instance fromPrebid(String partnerId) {
            prebidPartnerId = partnerId;
            return this;
        }
    }

    /** One request as the server received it. */
    public static final class RecordedRequest {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        RecordedRequest(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public JsonObject json() {
            return new JsonParser().parse(body).getAsJsonObject();
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    /** Answers one path. */
    public interface Route {
        void handle(StandInAdServer server, HttpExchange exchange, JsonElement body) throws IOException;
    }

    public static final String NOTIFICATION_PATH = "/xmediator/notification";

    private final Gson gson = new Gson();
    private final List<Partner> partners = Collections.synchronizedList(new ArrayList<>());
    private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Route> routes = Collections.synchronizedMap(new LinkedHashMap<>());

    private volatile long initTimeout = 5000;
    private volatile long auctionTimeout = 3000;
    private volatile int historyHours = 24;
    private volatile int maxHistoryHours = 168;
    private volatile Map<String, Object> retryLoad;
    private volatile int initStatus = 200;
    private final Map<String, List<Instance>> instances = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile int waterfallStatus = 200;
    private volatile Long autoRefresh;
    private volatile Map<String, Object> confidenceTimeout;
    private volatile boolean notifications;

    private HttpServer server;
    private ExecutorService executor;

    public StandInAdServer() {
        routes.put("/xmediator/init", (server, exchange, body) -> server.answerInit(exchange, body));
        routes.put("/xmediator/waterfall", (server, exchange, body) -> server.answerWaterfall(exchange, body));
        routes.put(NOTIFICATION_PATH, (server, exchange, body) -> server.respond(exchange, 200, null));
    }

    public StandInAdServer addPartner(Partner partner) {
        partners.add(partner);
        return this;
    }

    public StandInAdServer initTimeout(long millis) {
        initTimeout = millis;
        return this;
    }

    public StandInAdServer auctionTimeout(long millis) {
        auctionTimeout = millis;
        return this;
    }

    public StandInAdServer stats(int historyHours, int maxHistoryHours) {
        this.historyHours = historyHours;
        this.maxHistoryHours = maxHistoryHours;
        return this;
    }

    public StandInAdServer retryLoad(int initialDelay, float multiplier, int maxDelay) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("initial_delay", initialDelay);
        value.put("multiplier", multiplier);
        value.put("max_delay", maxDelay);
        retryLoad = value;
        return this;
    }

    /** An HTTP status other than 200 makes the init answer fail with that status and no body. */
    public StandInAdServer initStatus(int status) {
        initStatus = status;
        return this;
    }

    /** Adds an instance to the waterfall of an ad unit for one ad type ("banner", "interstitial", "rewarded"). */
    public StandInAdServer addInstance(String adUnitId, String adType, Instance instance) {
        instances.computeIfAbsent(adUnitId + "|" + adType, k -> Collections.synchronizedList(new ArrayList<>())).add(instance);
        return this;
    }

    /** An HTTP status other than 200 makes the waterfall answer fail with that status and no body. */
    public StandInAdServer waterfallStatus(int status) {
        waterfallStatus = status;
        return this;
    }

    /** Milliseconds; null leaves auto_refresh out. */
    public StandInAdServer autoRefresh(Long millis) {
        autoRefresh = millis;
        return this;
    }

    /** After timeout ms the SDK skips instances whose confidence is below threshold; null timeout leaves it out. */
    public StandInAdServer confidenceTimeout(Long timeout, long threshold) {
        if (timeout == null) {
            confidenceTimeout = null;
        } else {
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("timeout", timeout);
            value.put("threshold", threshold);
            confidenceTimeout = value;
        }
        return this;
    }

    /** When on, waterfall answers carry X-Notification-Url pointing at this server's notification path. */
    public StandInAdServer notifications(boolean on) {
        notifications = on;
        return this;
    }

    /** The winner notifications received, in order. */
    public List<RecordedRequest> getNotifications() {
        return getRequests(NOTIFICATION_PATH);
    }

    /** Adds or replaces the answer for a path ("/xmediator/..."). */
    public StandInAdServer route(String path, Route route) {
        routes.put(path, route);
        return this;
    }

    public synchronized StandInAdServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-ad-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The base URL, ending in "/". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<RecordedRequest> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<RecordedRequest> getRequests(String path) {
        List<RecordedRequest> result = new ArrayList<>();
        for (RecordedRequest request : getRequests()) {
            if (request.path.equals(path)) result.add(request);
        }
        return result;
    }

    public List<Partner> getPartners() {
        synchronized (partners) {
            return new ArrayList<>(partners);
        }
    }

    public Gson getGson() {
        return gson;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String body = readBody(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            requests.add(new RecordedRequest(exchange.getRequestMethod(), path,
                    new LinkedHashMap<>(exchange.getRequestHeaders()), body));
            Route route = routes.get(path);
            if (route == null || !"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 404, null);
                return;
            }
            JsonElement json = body.isEmpty() ? null : new JsonParser().parse(body);
            route.handle(this, exchange, json);
        } catch (RuntimeException e) {
            respond(exchange, 400, null);
        } finally {
            exchange.close();
        }
    }

    /**
     * The init answer: the configured partners, each one's bid slots limited to the ad units the
     * request names (all of them when it names none).
     */
    private void answerInit(HttpExchange exchange, JsonElement body) throws IOException {
        if (initStatus != 200) {
            respond(exchange, initStatus, null);
            return;
        }
        Set<String> adUnitIds = new HashSet<>();
        if (body != null && body.isJsonObject() && body.getAsJsonObject().has("adunit_ids")) {
            for (JsonElement id : body.getAsJsonObject().getAsJsonArray("adunit_ids")) {
                adUnitIds.add(id.getAsString());
            }
        }
        List<Map<String, Object>> partnerList = new ArrayList<>();
        for (Partner partner : getPartners()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", partner.id);
            item.put("name", partner.name);
            item.put("classname", partner.classname);
            item.put("params", partner.params);
            if (!partner.bidConfig.isEmpty()) {
                Map<String, Object> bidConfig = new LinkedHashMap<>();
                for (Map.Entry<String, List<Map<String, Object>>> entry : partner.bidConfig.entrySet()) {
                    if (adUnitIds.isEmpty() || adUnitIds.contains(entry.getKey())) {
                        bidConfig.put(entry.getKey(), entry.getValue());
                    }
                }
                item.put("bid_config", bidConfig);
            }
            item.put("early_init", partner.earlyInit);
            item.put("mode", partner.mode == null ? "" : partner.mode);
            partnerList.add(item);
        }
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("history_hours", historyHours);
        stats.put("max_history_hours", maxHistoryHours);

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("partners", partnerList);
        answer.put("init_timeout", initTimeout);
        answer.put("auction_timeout", auctionTimeout);
        answer.put("stats", stats);
        if (retryLoad != null) answer.put("retry_load", retryLoad);
        respond(exchange, 200, gson.toJson(answer));
    }

    /**
     * The waterfall answer: the instances added for the request's adunit_id and type, in the order
     * they were added; bidder-tied instances only with a matching prebid.
     */
    private void answerWaterfall(HttpExchange exchange, JsonElement body) throws IOException {
        if (waterfallStatus != 200) {
            respond(exchange, waterfallStatus, null);
            return;
        }
        JsonObject request = body.getAsJsonObject();
        String key = request.get("adunit_id").getAsString() + "|" + request.get("type").getAsString();
        Map<String, JsonObject> prebids = new LinkedHashMap<>();
        if (request.has("prebids")) {
            for (JsonElement prebid : request.getAsJsonArray("prebids")) {
                prebids.put(prebid.getAsJsonObject().get("id").getAsString(), prebid.getAsJsonObject());
            }
        }
        List<Instance> configured;
        synchronized (instances) {
            configured = new ArrayList<>(instances.getOrDefault(key, Collections.emptyList()));
        }
        List<Map<String, Object>> instanceList = new ArrayList<>();
        for (Instance instance : configured) {
            Map<String, Object> item = new LinkedHashMap<>();
            Map<String, Object> params = new LinkedHashMap<>(instance.params);
            float ecpm = instance.ecpm;
            if (instance.prebidPartnerId != null) {
                JsonObject prebid = prebids.get(instance.prebidPartnerId);
                if (prebid == null) continue;
                if (prebid.has("ecpm") && !prebid.get("ecpm").isJsonNull()) ecpm = prebid.get("ecpm").getAsFloat();
                if (prebid.has("params")) {
                    for (Map.Entry<String, JsonElement> param : prebid.getAsJsonObject("params").entrySet()) {
                        params.put(param.getKey(), param.getValue().getAsString());
                    }
                }
            }
            item.put("name", instance.name);
            item.put("classname", instance.classname);
            item.put("ecpm", ecpm);
            item.put("confidence", instance.confidence);
            if (instance.reason != null) item.put("reason", instance.reason);
            item.put("params", params);
            if (instance.loadTimeout != null) item.put("load_timeout", instance.loadTimeout);
            if (instance.impressionTimeout != null) item.put("impression_timeout", instance.impressionTimeout);
            instanceList.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (autoRefresh != null) answer.put("auto_refresh", autoRefresh);
        if (confidenceTimeout != null) answer.put("confidence_timeout", confidenceTimeout);
        answer.put("instances", instanceList);
        if (notifications) {
            exchange.getResponseHeaders().set("X-Notification-Url", getUrl() + NOTIFICATION_PATH.substring(1));
        }
        respond(exchange, 200, gson.toJson(answer));
    }

    /** Sends a status and, when given, a JSON body. */
    public void respond(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
