/*
 * Part of the stand-in for the app's cloud service (see CloudStandIn): the data it answers from.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The stand-in's memory, seeded from one JSON file: user accounts with passwords, account sets
 * (services, every one with its paid service lapsed) and, per account set, its tables of base data
 * and bills in the shapes the app reads. Changes (uploads, new accounts) live until stop().
 */
public final class CloudState {

    /** Seconds-free server time format of the app's parsers, China time. */
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    final List<JsonObject> users = new ArrayList<>();
    final List<AccountSet> accountSets = new ArrayList<>();
    /** Logon names with a live session (logged in since start). */
    final Set<String> sessions = new HashSet<>();
    /** Users whose account was logged in elsewhere: their calls answer 100 until they log in again. */
    final Set<String> kicked = new HashSet<>();
    /** Every business call received: "businessType siId" (for tests). */
    final List<String> calls = new ArrayList<>();
    /** Online payments by bill number: status paid, waiting, declined or refunded. */
    final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private long nextId = 900000;

    private CloudState() {
    }

    static CloudState load(InputStream seed) throws IOException {
        CloudState state = new CloudState();
        try (InputStreamReader reader = new InputStreamReader(seed, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            long now = System.currentTimeMillis();
            for (JsonElement u : root.getAsJsonArray("users")) {
                state.users.add(u.getAsJsonObject());
            }
            for (JsonElement s : root.getAsJsonArray("accountSets")) {
                state.accountSets.add(new AccountSet(s.getAsJsonObject(), now));
            }
        }
        return state;
    }

    synchronized long newId() {
        return ++nextId;
    }

    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(millis));
    }

    // ------------------------------------------------------------------ accounts

    /** The user whose logon name (or user name) and password match, or null. */
    public synchronized JsonObject login(String logonName, String password) {
        for (JsonObject u : users) {
            if ((logonName.equals(str(u, "logonName")) || logonName.equals(str(u, "userName")))
                    && password.equals(str(u, "password"))) {
                sessions.add(str(u, "userName"));
                kicked.remove(str(u, "userName"));
                return u;
            }
        }
        return null;
    }

    public synchronized JsonObject user(String name) {
        for (JsonObject u : users) {
            if (name != null && (name.equals(str(u, "userName")) || name.equals(str(u, "logonName")))) {
                return u;
            }
        }
        return null;
    }

    synchronized JsonObject register(String userName, String password, String mobile, String email) {
        JsonObject u = new JsonObject();
        u.addProperty("userName", userName);
        u.addProperty("logonName", userName);
        u.addProperty("password", password);
        u.addProperty("realName", userName);
        u.addProperty("mobile", mobile);
        u.addProperty("email", email);
        u.addProperty("isFree", "1");
        u.addProperty("partnerId", "");
        users.add(u);
        return u;
    }

    /** The account sets a user belongs to. */
    public synchronized List<AccountSet> accountSetsOf(String userName) {
        List<AccountSet> list = new ArrayList<>();
        for (AccountSet a : accountSets) {
            if (a.members().contains(userName)) {
                list.add(a);
            }
        }
        return list;
    }

    /** A new account set for a just registered user; its paid service is lapsed like all others. */
    synchronized AccountSet applyService(String userName, String serviceTypeId) {
        AccountSet template = accountSets.get(0);
        JsonObject seed = template.seed.deepCopy();
        long id = newId();
        JsonObject service = seed.getAsJsonObject("service");
        service.addProperty("id", id);
        service.addProperty("mainServiceId", String.valueOf(id));
        service.addProperty("adminName", userName);
        service.addProperty("serviceTypeId", serviceTypeId);
        service.addProperty("name", userName);
        service.addProperty("mainServiceName", userName);
        seed.getAsJsonObject("profile").addProperty("CompanyName", userName);
        JsonArray members = new JsonArray();
        members.add(userName);
        seed.add("members", members);
        seed.add("tables", new JsonObject());
        seed.remove("retail");
        seed.remove("rights");
        AccountSet set = new AccountSet(seed, System.currentTimeMillis());
        accountSets.add(set);
        return set;
    }

    /** The account set with this id (or main service id). */
    public synchronized AccountSet accountSet(String siId) {
        for (AccountSet a : accountSets) {
            if (siId != null && (siId.equals(a.id()) || siId.equals(a.mainServiceId()))) {
                return a;
            }
        }
        return null;
    }

    /** The account sets of users with a live session. */
    synchronized List<AccountSet> sessionSets() {
        List<AccountSet> list = new ArrayList<>();
        for (String user : sessions) {
            list.addAll(accountSetsOf(user));
        }
        return list;
    }

    public synchronized boolean hasSession(AccountSet set) {
        for (String m : set.members()) {
            if (sessions.contains(m)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A payment order: paid at once when the customer's code came with it and the amount is within
     * the gateway's limit, declined above it, waiting (for a scan that never comes) otherwise.
     */
    synchronized JsonObject pay(String billNo, long amountFen, boolean withAuthCode) {
        JsonObject order = new JsonObject();
        order.addProperty("billNo", billNo);
        order.addProperty("amount", amountFen);
        order.addProperty("tradeNo", "T" + newId());
        order.addProperty("qrCode", withAuthCode ? "" : "https://pay.vendor.example/qr/" + billNo);
        order.addProperty("status", amountFen > Router.APPROVE_LIMIT_FEN ? "declined" : withAuthCode ? "paid" : "waiting");
        payments.put(billNo, order);
        return order;
    }

    /** Ends a user's session: the app's next business call is told "session is null" and logs in again. */
    public synchronized void endSession(String userName) {
        sessions.remove(userName);
    }

    /** As if the account logged in on another device: business calls answer code 100 until the user logs in again. */
    public synchronized void kickOut(String userName) {
        kicked.add(userName);
    }

    synchronized boolean isKickedOut(AccountSet set) {
        for (String m : set.members()) {
            if (sessions.contains(m) && !kicked.contains(m)) {
                return false;
            }
        }
        return true;
    }

    /** Adds a row under a new id as if another device had just saved it on the server; returns the id. */
    public long add(AccountSet set, String table, String idKey, JsonObject row) {
        long id = newId();
        synchronized (set) {
            row.addProperty(idKey, id);
            row.addProperty("_mt", System.currentTimeMillis());
            set.table(table).add(row);
        }
        return id;
    }

    /** What the business API has been asked, oldest first. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static BigDecimal num(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * One account set: its service record (as the portal lists it), its members, and its tables.
     * A row is a JSON object in the shape the app reads, plus "_mt", its last change (millis).
     */
    public static final class AccountSet {
        final JsonObject seed;
        final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
        /** Stock: product id -> location id -> quantity. */
        final Map<Long, Map<Long, BigDecimal>> stock = new LinkedHashMap<>();

        AccountSet(JsonObject seed, long now) {
            this.seed = seed;
            JsonObject t = seed.has("tables") ? seed.getAsJsonObject("tables") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : t.entrySet()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement r : e.getValue().getAsJsonArray()) {
                    JsonObject row = r.getAsJsonObject().deepCopy();
                    row.addProperty("_mt", now);
                    rows.add(row);
                }
                tables.put(e.getKey(), rows);
            }
            for (JsonObject inv : table("inventory")) {
                if (inv.has("locations")) {
                    for (JsonElement l : inv.getAsJsonArray("locations")) {
                        JsonObject loc = l.getAsJsonObject();
                        addStock(inv.get("finvid").getAsLong(), loc.get("locationId").getAsLong(), num(loc, "initQty"));
                    }
                }
            }
        }

        public String id() {
            return str(service(), "id");
        }

        String mainServiceId() {
            return str(service(), "mainServiceId");
        }

        JsonObject service() {
            return seed.getAsJsonObject("service");
        }

        JsonObject profile() {
            return seed.getAsJsonObject("profile");
        }

        List<String> members() {
            List<String> list = new ArrayList<>();
            for (JsonElement m : seed.getAsJsonArray("members")) {
                list.add(m.getAsString());
            }
            return list;
        }

        /** The rows of one table (created empty when unknown). */
        public synchronized List<JsonObject> table(String name) {
            return tables.computeIfAbsent(name, k -> new ArrayList<>());
        }

        synchronized JsonObject find(String table, String idKey, long id) {
            for (JsonObject row : table(table)) {
                if (row.has(idKey) && row.get(idKey).getAsLong() == id) {
                    return row;
                }
            }
            return null;
        }

        /**
         * Rows changed after lasttag (and, at lasttag itself, neither among lastIds nor at or below
         * the highest of them: some downloads send only the last id they hold), oldest first, paged.
         * Times are compared in units of that many millis, the precision the app holds them in.
         */
        synchronized List<JsonObject> changedSince(String table, String idKey, long lasttag, String lastIds, int start, int length, long unit) {
            Set<String> seen = new HashSet<>();
            long last = Long.MIN_VALUE;
            if (lastIds != null) {
                for (String id : lastIds.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                    seen.add(id.trim());
                    last = id.trim().matches("\\d+") ? Math.max(last, Long.parseLong(id.trim())) : last;
                }
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : table(table)) {
                long mt = row.get("_mt").getAsLong() / unit;
                String id = str(row, idKey);
                if (mt > lasttag / unit || (mt == lasttag / unit && !seen.contains(id) && !(id != null && id.matches("\\d+") && Long.parseLong(id) <= last))) {
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("_mt").getAsLong())
                    .thenComparing(r -> str(r, idKey)));
            int from = Math.min(Math.max(start, 0), rows.size());
            int to = length <= 0 ? rows.size() : Math.min(rows.size(), from + length);
            return new ArrayList<>(rows.subList(from, to));
        }

        synchronized void addStock(long invId, long locationId, BigDecimal qty) {
            stock.computeIfAbsent(invId, k -> new LinkedHashMap<>()).merge(locationId, qty, BigDecimal::add);
        }

        /** The stock of a product at one location, or (locationId null) in all. */
        public synchronized BigDecimal stockOf(long invId, Long locationId) {
            Map<Long, BigDecimal> byLocation = stock.get(invId);
            if (byLocation == null) {
                return BigDecimal.ZERO;
            }
            if (locationId != null) {
                return byLocation.getOrDefault(locationId, BigDecimal.ZERO);
            }
            BigDecimal total = BigDecimal.ZERO;
            for (BigDecimal q : byLocation.values()) {
                total = total.add(q);
            }
            return total;
        }

        synchronized Map<Long, BigDecimal> stockByLocation(long invId) {
            return new LinkedHashMap<>(stock.getOrDefault(invId, new LinkedHashMap<>()));
        }

        /** Marks a row deleted on the server: it leaves its table and the delete sync reports it. */
        public synchronized void delete(String table, String idKey, long id, int deleteType) {
            JsonObject row = find(table, idKey, id);
            if (row != null) {
                table(table).remove(row);
            }
            JsonObject record = new JsonObject();
            record.addProperty("id", id);
            record.addProperty("type", deleteType);
            long now = System.currentTimeMillis();
            record.addProperty("modifyRemoteTime", now);
            record.addProperty("_mt", now);
            table("delete").add(record);
        }
    }
}
