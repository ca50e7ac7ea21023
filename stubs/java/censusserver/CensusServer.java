/*
 * A stand-in for the census server that the app talks to (network/ApiService.java), written from
 * what the app sends and what it reads back (see ../shared/api-contract.md). Everything is kept in
 * memory. Users come from users.json and the location tree from LocationData.json, both read from
 * the folder "stubs" under the working directory, or from the folder named by the system property
 * census.stub.dir.
 */
package censusserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class CensusServer {

    private static final String PREFIX = "/api/auth/";
    private static final String[] LOCATION_KEYS = {"district", "municipal_corporation", "ward",
            "municipal_council", "taluka", "phc", "sc", "village"};
    private static final String[] SURVEYOR_RECORD_KEYS = {"region_type", "update_Status",
            "family_head_name", "family_head_mobile", "district", "unique_house_key",
            "municipal_corporation", "ward", "municipal_council", "taluka", "phc", "sc", "village"};
    private static final String[] LIST_RECORD_KEYS = {"id", "family_head_name",
            "family_head_mobile", "unique_house_key", "phase_2_completed"};
    private static final String[] DETAIL_KEYS = {"id", "region_type", "district",
            "municipal_corporation", "ward", "municipal_council", "taluka", "phc", "sc", "village",
            "family_head_name", "family_head_mobile", "unique_house_key", "location_latitude",
            "location_longitude", "total_family_members", "surveyor", "supervisor",
            "phase_2_completed", "family_members"};
    private static final String[] NEW_PHASE_LIST_KEYS = {"id", "family_head_name",
            "family_head_mobile", "unique_house_key", "update_count"};
    private static final String[] NEW_DETAIL_KEYS = {"id", "region_type", "district",
            "municipal_corporation", "ward", "municipal_council", "taluka", "phc", "sc", "village",
            "family_head_name", "family_head_mobile", "unique_house_key", "location_latitude",
            "location_longitude", "total_family_members", "surveyor", "supervisor", "update_count",
            "old_record_id", "family_members"};

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private record User(String supervisorPhone, String phone, String password, int id, int supervisorId) {
    }

    private record Reply(int code, JsonElement body) {
    }

    private final HttpServer http;
    private final List<User> users;
    private final JsonElement locationData;
    private final Map<String, User> tokens = new HashMap<>();
    private final List<JsonObject> firstPhase = new ArrayList<>();
    private final List<JsonObject> secondPhase = new ArrayList<>();
    private int nextRecordId = 1;
    private int nextMemberId = 1;

    private CensusServer(HttpServer http, List<User> users, JsonElement locationData) {
        this.http = http;
        this.users = users;
        this.locationData = locationData;
    }

    public static CensusServer start(int port) throws IOException {
        Path dir = Path.of(System.getProperty("census.stub.dir", "stubs"));
        List<User> users = new ArrayList<>();
        for (JsonElement e : readJson(dir.resolve("users.json")).getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            users.add(new User(u.get("supervisor_phone").getAsString(), u.get("phone").getAsString(),
                    u.get("password").getAsString(), u.get("id").getAsInt(), u.get("supervisor_id").getAsInt()));
        }
        JsonElement locationData = readJson(dir.resolve("LocationData.json"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        CensusServer server = new CensusServer(http, users, locationData);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CensusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Census stub server at http://127.0.0.1:" + server.getPort() + "/");
    }

    /** First-phase households of a surveyor, as stored, each with its "family_members" array. */
    public synchronized List<JsonObject> households(int userId) {
        return copies(firstPhase, userId);
    }

    /** Second-phase households of a surveyor, as stored, each with its "family_members" array. */
    public synchronized List<JsonObject> secondPhaseHouseholds(int userId) {
        return copies(secondPhase, userId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Reply reply;
            try {
                reply = dispatch(exchange);
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                    | NumberFormatException e) {
                reply = fail(400, "Bad request: " + e.getMessage());
            }
            byte[] bytes = GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(reply.code(), bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        if (name.equals("GetLocationData")) {
            return new Reply(200, locationData);
        }
        JsonObject body = readBody(exchange);
        if (name.equals("NewUserLoginAPI")) {
            return login(body);
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        User user = auth != null && auth.startsWith("Token ") ? tokens.get(auth.substring(6).trim()) : null;
        if (user == null) {
            return fail(401, "Invalid or missing token");
        }
        return switch (name) {
            case "GetRecentCount" -> recentCount(user);
            case "AddRecord" -> addRecord(user, body);
            case "GetPartialRecords" -> partialRecords(user);
            case "UpdatePartialRecords" -> updatePartialRecords(user, body);
            case "GetUserAllRecords" -> dashboard(user);
            case "GetAllSurveyorRecords" -> surveyorRecords(user);
            case "UpdateRegionRecords" -> updateRegion(user, body);
            case "UpdateAllRegionRecords" -> bulkUpdate(user, body);
            case "GetUrbanRecords" -> listRecords(body, "district", "municipal_corporation", "ward");
            case "GetSemiUrbanRecords" -> listRecords(body, "district", "municipal_council");
            case "GetRuralRecords" -> listRecords(body, "district", "taluka", "phc", "sc", "village");
            case "GetDetailRecord" -> detail(firstPhase, intOf(body, "id"), DETAIL_KEYS);
            case "NewPhaseAddRecord" -> newPhaseAdd(user, body);
            case "GetAllNewPhaseRecords" -> newPhaseRecords(user);
            case "GetNewDetailRecord" -> detail(mine(secondPhase, user), intOf(body, "id"), NEW_DETAIL_KEYS);
            case "NewPhaseUpdateRecord" -> newPhaseUpdate(user, body);
            default -> fail(404, "No such endpoint: " + path);
        };
    }

    // The app lower-cases the typed password and capitalises its first letter before sending it
    // (LoginActivity), so its case carries nothing and is ignored here.
    private Reply login(JsonObject body) {
        for (User u : users) {
            if (u.phone().equals(str(body, "phone")) && u.supervisorPhone().equals(str(body, "supervisor_phone"))
                    && u.password().equalsIgnoreCase(str(body, "password"))) {
                byte[] bytes = new byte[20];
                RANDOM.nextBytes(bytes);
                String token = HexFormat.of().formatHex(bytes);
                tokens.put(token, u);
                JsonObject user = new JsonObject();
                user.addProperty("id", u.id());
                user.addProperty("supervisor_id", u.supervisorId());
                user.addProperty("phone", u.phone());
                user.addProperty("supervisor_phone", u.supervisorPhone());
                JsonObject reply = new JsonObject();
                reply.addProperty("login", "Success");
                reply.addProperty("token", token);
                reply.add("user", user);
                return ok(reply);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("login", "Denied");
        reply.addProperty("Message", "Unknown phone numbers or wrong password");
        return ok(reply);
    }

    private Reply recentCount(User user) {
        JsonObject reply = envelope("Success", "Record count");
        reply.addProperty("total_count", mine(firstPhase, user).size());
        return ok(reply);
    }

    private Reply addRecord(User user, JsonObject body) {
        JsonObject h = newHousehold(user, body, false);
        h.addProperty("update_Status", "0");
        h.addProperty("phase_2_completed", false);
        firstPhase.add(h);
        return ok(envelope("Success", "Record added with id " + h.get("id").getAsInt()));
    }

    private Reply partialRecords(User user) {
        JsonArray data = new JsonArray();
        for (JsonObject h : mine(firstPhase, user)) {
            int remaining = h.get("total_family_members").getAsInt() - h.getAsJsonArray("family_members").size();
            if (remaining > 0) {
                JsonObject r = pick(h, "family_head_name", "family_head_mobile");
                r.add("family_head_id", h.get("id"));
                r.addProperty("remaining_members", remaining);
                data.add(r);
            }
        }
        return ok(envelope("Success", "Partial records", data));
    }

    private Reply updatePartialRecords(User user, JsonObject body) {
        JsonObject h = find(mine(firstPhase, user), intOf(body, "family_head_id"));
        if (h == null) {
            return fail(404, "No such record");
        }
        h.getAsJsonArray("family_members").addAll(members(body, false));
        return ok(envelope("Success", "Members added"));
    }

    private Reply dashboard(User user) {
        int houses = 0;
        int people = 0;
        int sariIli = 0;
        int morbid = 0;
        for (JsonObject h : mine(firstPhase, user)) {
            houses++;
            for (JsonElement e : h.getAsJsonArray("family_members")) {
                JsonObject m = e.getAsJsonObject();
                people++;
                sariIli += isTrue(m, "sari_ili_symptoms_status") ? 1 : 0;
                morbid += isTrue(m, "covid_morbid") ? 1 : 0;
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("total_houses_done", houses);
        counts.addProperty("total_people", people);
        counts.addProperty("sari_illi_status", sariIli);
        counts.addProperty("covid_morbid", morbid);
        JsonArray data = new JsonArray();
        data.add(counts);
        return ok(envelope("Success", "Dashboard", data));
    }

    private Reply surveyorRecords(User user) {
        JsonArray data = new JsonArray();
        for (JsonObject h : mine(firstPhase, user)) {
            JsonObject r = pick(h, SURVEYOR_RECORD_KEYS);
            r.add("record_id", h.get("id"));
            data.add(r);
        }
        return ok(envelope("Success", "Surveyor records", data));
    }

    private Reply updateRegion(User user, JsonObject body) {
        JsonObject h = find(mine(firstPhase, user), intOf(body, "record_id"));
        if (h == null) {
            return fail(404, "No such record");
        }
        setLocation(h, body);
        h.addProperty("update_Status", "updated");
        return ok(envelope("Success", "Record updated"));
    }

    // The body names no records: it goes to all the user's households of the kind its fields name.
    private Reply bulkUpdate(User user, JsonObject body) {
        String kind = kindOf(clean(body));
        if (kind == null) {
            return fail(400, "No location given");
        }
        int count = 0;
        for (JsonObject h : mine(firstPhase, user)) {
            if (kind.equals(str(h, "region_type"))) {
                setLocation(h, body);
                h.addProperty("update_Status", "Bulk_update");
                count++;
            }
        }
        return ok(envelope("Success", count + " records updated"));
    }

    // Lists the households of every surveyor in the area: the second phase revisits them all.
    private Reply listRecords(JsonObject body, String... keys) {
        JsonArray data = new JsonArray();
        for (JsonObject h : firstPhase) {
            boolean match = true;
            for (String k : keys) {
                match &= Objects.equals(str(h, k), str(body, k));
            }
            if (match) {
                data.add(pick(h, LIST_RECORD_KEYS));
            }
        }
        return ok(envelope("Success", "Records", data));
    }

    private Reply detail(List<JsonObject> households, int id, String[] keys) {
        JsonObject h = find(households, id);
        return h == null ? fail(404, "No such record") : ok(envelope("Success", "Record", pick(h, keys)));
    }

    private Reply newPhaseAdd(User user, JsonObject body) {
        JsonObject old = find(firstPhase, intOf(body, "old_record_id"));
        if (old == null) {
            return fail(404, "No such first-phase record");
        }
        JsonObject h = newHousehold(user, body, true);
        h.addProperty("update_count", "0");
        secondPhase.add(h);
        old.addProperty("phase_2_completed", true);
        return ok(envelope("Success", "Second-phase record added with id " + h.get("id").getAsInt()));
    }

    private Reply newPhaseRecords(User user) {
        JsonArray data = new JsonArray();
        for (JsonObject h : mine(secondPhase, user)) {
            data.add(pick(h, NEW_PHASE_LIST_KEYS));
        }
        return ok(envelope("Success", "Second-phase records", data));
    }

    private Reply newPhaseUpdate(User user, JsonObject body) {
        JsonObject h = find(mine(secondPhase, user), intOf(body, "new_record_id"));
        if (h == null) {
            return fail(404, "No such record");
        }
        JsonObject updated = clean(body);
        updated.remove("new_record_id");
        for (String k : new String[] {"id", "surveyor", "supervisor", "old_record_id"}) {
            updated.add(k, h.get(k));
        }
        updated.addProperty("total_family_members", intOf(body, "total_family_members"));
        updated.addProperty("update_count", body.has("update_count")
                ? body.get("update_count").getAsString() : h.get("update_count").getAsString());
        updated.add("family_members", members(body, true));
        secondPhase.set(secondPhase.indexOf(h), updated);
        return ok(envelope("Success", "Record updated"));
    }

    private JsonObject newHousehold(User user, JsonObject body, boolean memberIds) {
        JsonObject h = clean(body);
        h.addProperty("id", nextRecordId++);
        h.addProperty("surveyor", user.id());
        h.addProperty("supervisor", user.supervisorId());
        h.addProperty("total_family_members", intOf(body, "total_family_members"));
        h.add("family_members", members(body, memberIds));
        return h;
    }

    // Members as stored: "NA" fields dropped, the "True"/"False" flags as booleans and the age as a
    // whole number, the types the app's detail models read back.
    private JsonArray members(JsonObject body, boolean withIds) {
        JsonArray out = new JsonArray();
        if (body.has("family_members") && body.get("family_members").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("family_members")) {
                JsonObject m = clean(e.getAsJsonObject());
                for (String k : new String[] {"is_migrated", "covid_morbid", "sari_ili_symptoms_status"}) {
                    if (m.has(k) && m.get(k).isJsonPrimitive()) {
                        m.addProperty(k, m.get(k).getAsBoolean());
                    }
                }
                if (m.has("member_age") && m.get("member_age").isJsonPrimitive()) {
                    m.addProperty("member_age", Math.round(m.get("member_age").getAsDouble()));
                }
                if (withIds && !m.has("member_id")) {
                    m.addProperty("member_id", nextMemberId++);
                }
                out.add(m);
            }
        }
        return out;
    }

    private static void setLocation(JsonObject h, JsonObject body) {
        JsonObject location = clean(body);
        for (String k : LOCATION_KEYS) {
            if (location.has(k)) {
                h.add(k, location.get(k));
            } else {
                h.remove(k);
            }
        }
        String kind = kindOf(h);
        if (kind != null) {
            h.addProperty("region_type", kind);
        }
    }

    // The kind a set of location fields names, as the app tells it apart by the fields present.
    private static String kindOf(JsonObject o) {
        if (o.has("municipal_corporation") || o.has("ward")) {
            return "urban";
        }
        if (o.has("municipal_council")) {
            return "semi-urban";
        }
        if (o.has("taluka") || o.has("phc") || o.has("sc") || o.has("village")) {
            return "rural";
        }
        return null;
    }

    /** A copy of the object without the family members and without the fields sent as "NA". */
    private static JsonObject clean(JsonObject src) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            JsonElement v = e.getValue();
            boolean na = v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().equals("NA");
            if (!na && !v.isJsonNull() && !e.getKey().equals("family_members")) {
                out.add(e.getKey(), v);
            }
        }
        return out;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            out.add(k, src.has(k) ? src.get(k) : JsonNull.INSTANCE);
        }
        return out;
    }

    private static List<JsonObject> mine(List<JsonObject> households, User user) {
        return ofSurveyor(households, user.id());
    }

    private static List<JsonObject> ofSurveyor(List<JsonObject> households, int userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : households) {
            if (h.get("surveyor").getAsInt() == userId) {
                out.add(h);
            }
        }
        return out;
    }

    private static List<JsonObject> copies(List<JsonObject> households, int userId) {
        return ofSurveyor(households, userId).stream().map(JsonObject::deepCopy).toList();
    }

    private static JsonObject find(List<JsonObject> households, int id) {
        for (JsonObject h : households) {
            if (h.get("id").getAsInt() == id) {
                return h;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : 0;
    }

    private static boolean isTrue(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }

    private static JsonObject envelope(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("Message", message);
        return o;
    }

    private static JsonObject envelope(String status, String message, JsonElement data) {
        JsonObject o = envelope(status, message);
        o.add("data", data);
        return o;
    }

    private static Reply ok(JsonObject body) {
        return new Reply(200, body);
    }

    private static Reply fail(int code, String message) {
        return new Reply(code, envelope("Failure", message));
    }

    // An empty body counts as {}.
    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : GSON.fromJson(text, JsonObject.class);
    }

    private static JsonElement readJson(Path file) throws IOException {
        return GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonElement.class);
    }
}
