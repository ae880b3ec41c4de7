// Part of the replacement backend for local runs and tests: the in-memory state, loaded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * Everything the backend knows. Users, albums, assets, events, messages and the other records are
 * JSON objects spelled as the app's model classes; keys starting with "__" are internal (password,
 * coordinates, push id, timestamps) and never leave the server. Relations between two users
 * (favorite, poke, view, block, like, unlike, superlike, album_access) are {@link Rel}s.
 */
public class Store {
    public static final String DATE = "yyyy-MM-dd HH:mm:ss";
    static final Gson GSON = new Gson();

    /** A directed relation of one type from one user to another, at most one per (type, from, to). */
    public static final class Rel {
        public final String type;
        public final int from, to;
        /** seconds since the epoch; seq orders relations made within one second */
        public long at, seq;

        Rel(String type, int from, int to, long at, long seq) {
            this.type = type;
            this.from = from;
            this.to = to;
            this.at = at;
            this.seq = seq;
        }
    }

    public final String base;
    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    /** device token -> the DeviceRegisterRequest it was issued for */
    public final Map<String, JsonObject> devices = new HashMap<>();
    /** auth string -> user id; chat (custom Firebase) token -> user id */
    public final Map<String, Integer> auths = new HashMap<>(), chatTokens = new HashMap<>();
    public final List<Rel> rels = new ArrayList<>();
    public final List<JsonObject> albums = new ArrayList<>(), assets = new ArrayList<>(), events = new ArrayList<>(),
            joins = new ArrayList<>(), messages = new ArrayList<>(), notifications = new ArrayList<>(),
            wall = new ArrayList<>(), payments = new ArrayList<>(), reports = new ArrayList<>(), calls = new ArrayList<>(),
            groups = new ArrayList<>();
    /** Firestore stand-in: collection name -> documents {id, data} */
    public final Map<String, List<JsonObject>> firestore = new LinkedHashMap<>();
    /** Stored files by name; served as base + "uploads/" + name. */
    public final Map<String, byte[]> files = new HashMap<>();
    public int pageSize = 20, likeLimit = 10;
    private int lastId = 1000, lastUserId;
    private long seq, messageClock;

    Store(String base) {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            seed(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- small helpers

    /** Seconds since the epoch. */
    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String date(long seconds) {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date(seconds * 1000));
    }

    public int newId() {
        return ++lastId;
    }

    public static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Builds a JSON object from key/value pairs; null values are left out. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    public static JsonElement json(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(json(x));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    public static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int num(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A copy without the internal "__" keys. */
    public static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("__")) c.add(e.getKey(), e.getValue().deepCopy());
        }
        return c;
    }

    public String url(String path) {
        return path == null || path.isEmpty() ? "" : base + path;
    }

    // ---------------------------------------------------------------- relations

    public Rel rel(String type, int from, int to) {
        for (Rel r : rels) if (r.type.equals(type) && r.from == from && r.to == to) return r;
        return null;
    }

    public boolean has(String type, int from, int to) {
        return rel(type, from, to) != null;
    }

    /** Adds the relation or refreshes its time; true when it is new. */
    public boolean relate(String type, int from, int to) {
        Rel r = rel(type, from, to);
        if (r != null) {
            r.at = now();
            r.seq = ++seq;
            return false;
        }
        rels.add(new Rel(type, from, to, now(), ++seq));
        return true;
    }

    public boolean unrelate(String type, int from, int to) {
        return rels.removeIf(r -> r.type.equals(type) && r.from == from && r.to == to);
    }

    /** Users that {@code from} relates to with this type, newest first. */
    public List<Integer> targets(String type, int from) {
        return rels.stream().filter(r -> r.type.equals(type) && r.from == from)
                .sorted(Comparator.comparingLong((Rel r) -> -r.seq)).map(r -> r.to).collect(Collectors.toList());
    }

    /** Users that relate to {@code to} with this type, newest first. */
    public List<Integer> sources(String type, int to) {
        return rels.stream().filter(r -> r.type.equals(type) && r.to == to)
                .sorted(Comparator.comparingLong((Rel r) -> -r.seq)).map(r -> r.from).collect(Collectors.toList());
    }

    public long count(String type, int to) {
        return rels.stream().filter(r -> r.type.equals(type) && r.to == to).count();
    }

    /** True when {@code other} exists, is not disabled or deleted and neither side blocked the other. */
    public boolean visible(Integer me, int other) {
        JsonObject u = users.get(other);
        if (u == null || "disabled".equals(str(u, "status")) || "deleted".equals(str(u, "status"))) return false;
        return me == null || (!has("block", me, other) && !has("block", other, me));
    }

    // ---------------------------------------------------------------- users

    public JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) if (str(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    public JsonObject userByName(String name) {
        for (JsonObject u : users.values()) if (str(u, "username").equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    static final String[] LIST_FIELDS = {"iam", "iaminto", "iamopento", "fetish", "sex_preferences", "safety_practices"};

    /** Creates a user from the given fields, with every non-null field of the app's User filled. */
    public JsonObject addUser(JsonObject f, Integer id) {
        long t = now();
        JsonObject u = obj("id", id != null ? id : ++lastUserId, "lang", "en", "status", "active", "online_status", "online",
                "stealth_mode", 0, "hide_distance", 0, "is_pro", false, "is_admin_pro", false, "pro_expired", "",
                "pro_admin_expired", "", "mood", "", "partner_id", "", "pic", "", "pic_new", "",
                "photos", new JsonArray(), "created_at", date(t), "updated_at", date(t), "last_online_date", date(t), "__created", t);
        for (String k : LIST_FIELDS) u.add(k, new JsonArray());
        for (Map.Entry<String, JsonElement> e : f.entrySet()) u.add(e.getKey(), e.getValue().deepCopy());
        users.put(u.get("id").getAsInt(), u);
        lastUserId = Math.max(lastUserId, u.get("id").getAsInt());
        JsonObject album = obj("id", newId(), "name", "Private Album", "status", "active", "type", "private",
                "user_id", str(u, "id"), "created_at", date(t), "updated_at", date(t));
        albums.add(album);
        return u;
    }

    /** The user as {@code viewer} sees it: distance from {@code here}, relation flags, no secrets. */
    public JsonObject view(int id, Integer viewer, double[] here) {
        return view(id, viewer, here, true);
    }

    private JsonObject view(int id, Integer viewer, double[] here, boolean withPartner) {
        JsonObject u = users.get(id);
        if (u == null) return null;
        JsonObject v = pub(u);
        boolean self = viewer != null && viewer == id;
        if (!self) v.remove("email");
        double d = 0;
        if (here != null && u.has("__lat") && (self || num(u, "hide_distance") == 0)) {
            d = Math.round(haversine(here[0], here[1], u.get("__lat").getAsDouble(), u.get("__lng").getAsDouble()) * 10) / 10.0;
        }
        v.addProperty("distance", d);
        v.addProperty("has_password", u.has("__password"));
        v.addProperty("is_new", now() - u.get("__created").getAsLong() < 7 * 86400);
        if (viewer != null && !self) {
            v.addProperty("is_faved", has("favorite", viewer, id));
            v.addProperty("is_blocked", has("block", viewer, id));
            v.addProperty("is_albumaccess", has("album_access", viewer, id));
            v.addProperty("is_receivedalbum", has("album_access", id, viewer));
        } else {
            for (String k : new String[]{"is_faved", "is_blocked", "is_albumaccess", "is_receivedalbum"}) v.addProperty(k, false);
        }
        String partner = str(u, "partner_id");
        if (withPartner && !partner.isEmpty() && partner.matches("\\d+") && users.containsKey(Integer.parseInt(partner))) {
            v.add("partner", view(Integer.parseInt(partner), viewer, here, false));
        }
        return v;
    }

    public static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Issues a new sign-in for the user: {auth, chat}. */
    public String[] signIn(int id) {
        // The chat token is a random string with a "chat-" prefix, not a signed Firebase custom
        // token (a JWT), so only this store's chatTokens map can resolve it, and Firebase itself
        // could not verify it.
        String auth = random(), chat = "chat-" + random();
        auths.put(auth, id);
        chatTokens.put(chat, id);
        JsonObject u = users.get(id);
        u.addProperty("online_status", "online");
        u.addProperty("last_online_date", date(now()));
        return new String[]{auth, chat};
    }

    // ---------------------------------------------------------------- photos, assets and files

    /** Stores bytes under a new name and returns the relative path "uploads/<name>". */
    public String saveFile(byte[] data, String filename, String contentType) {
        String ext = null;
        if (filename != null && filename.matches(".*\\.[A-Za-z0-9]{2,5}")) ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (ext == null && contentType != null) {
            String ct = contentType.toLowerCase(Locale.ROOT);
            ext = ct.contains("png") ? "png" : ct.contains("jpeg") || ct.contains("jpg") ? "jpg" : ct.contains("gif") ? "gif" : ct.contains("mp4") ? "mp4" : null;
        }
        String name = newId() + "-" + random().substring(0, 8) + "." + (ext == null ? "bin" : ext);
        files.put(name, data);
        return "uploads/" + name;
    }

    static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
            "webp", "image/webp", "mp4", "video/mp4", "3gp", "video/3gpp", "mov", "video/quicktime");

    public static String contentType(String name) {
        return TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT), "application/octet-stream");
    }

    /** A small solid-colour PNG, stored like an upload. */
    public String colourImage(String hex) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(hex).getRGB();
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return saveFile(out.toByteArray(), "image.png", "image/png");
    }

    /** A photo (the app's Photo) added to the user's photos, made the profile picture when the user has none. */
    public JsonObject addProfilePhoto(JsonObject u, String path) {
        String t = date(now());
        JsonArray photos = u.getAsJsonArray("photos");
        JsonObject p = obj("album_id", 0, "asset_type", "photo", "created_at", t, "id", newId(), "normal_path", path,
                "normal_url", url(path), "sort_order", photos.size(), "status", "active", "thumb_path", path,
                "thumb_url", url(path), "type", "profile", "updated_at", t, "user_id", u.get("id").getAsInt());
        photos.add(p);
        if (str(u, "pic").isEmpty()) setProfilePhoto(u, p);
        return p;
    }

    public void setProfilePhoto(JsonObject u, JsonObject p) {
        u.add("photo_profile", p == null ? null : p.deepCopy());
        u.addProperty("pic", p == null ? "" : str(p, "normal_url"));
        u.addProperty("pic_new", p == null ? "" : str(p, "normal_path"));
        u.addProperty("updated_at", date(now()));
    }

    /** An album asset (the app's Asset); for a video, normal_* name the thumbnail. */
    public JsonObject addAsset(JsonObject album, String type, String path, String thumb) {
        String t = date(now());
        int n = (int) assets.stream().filter(a -> num(a, "album_id") == num(album, "id")).count();
        JsonObject a = obj("album_id", num(album, "id"), "asset_type", type, "created_at", t, "id", newId(), "path", path,
                "sort_order", String.valueOf(n), "status", "active", "thumb_path", thumb, "thumb_url", url(thumb),
                "updated_at", t, "url", url(path), "normal_url", url("video".equals(type) ? thumb : path),
                "normal_path", "video".equals(type) ? thumb : path, "user_id", Integer.parseInt(str(album, "user_id")));
        assets.add(a);
        return a;
    }

    // ---------------------------------------------------------------- records that other users see

    public JsonObject notify(String type, int from, int to, String message) {
        JsonObject s = users.get(from);
        String t = date(now());
        JsonObject sender = obj("id", from, "first_name", str(s, "first_name"), "last_name", str(s, "last_name"),
                "pic", str(s, "pic"), "username", str(s, "username"), "has_password", s.has("__password"),
                "is_blocked", has("block", to, from), "is_faved", has("favorite", to, from), "next_event", new JsonArray(),
                "next_trip", new JsonArray(), "partner", str(s, "partner_id"), "is_new", false, "place", new JsonArray());
        JsonObject n = obj("id", newId(), "user_id", to, "c_user_id", from, "message", message,
                "data", obj("notification_type", type, "user_id", from), "created_at", t, "updated_at", t, "sender_user", sender);
        notifications.add(n);
        return n;
    }

    public void addWall(String type, int user, String message, JsonObject asset, JsonObject event) {
        String t = date(now());
        wall.add(obj("id", newId(), "type", type, "message", message, "created_at", t, "updated_at", t,
                "__user", user, "asset", asset, "__event", event == null ? null : num(event, "id")));
    }

    public static String room(int a, int b) {
        return Math.min(a, b) + "_" + Math.max(a, b);
    }

    /** Stores a chat message and writes its Firestore document, as the real backend did. */
    public JsonObject addMessage(int from, int to, String type, String text, String normalUrl, String thumbUrl) {
        // sent_date (seconds) is kept distinct per message, so a room lists its messages in the order sent
        long t = messageClock = Math.max(now(), messageClock + 1);
        String room = room(from, to);
        JsonObject m = obj("conversation_id", room, "normal_url", normalUrl, "receiver_id", to, "sender_id", from,
                "sent_date", t, "status", "active", "thumb_url", thumbUrl, "type", type, "message", text,
                "__read", false, "__deleted", new JsonArray());
        messages.add(m);
        addDocument("messages", obj("room_id", room, "status", "active", "sent_date", t, "sender_id", from,
                "receiver_id", to, "thumb_url", thumbUrl, "normal_url", normalUrl, "type", type, "message", text));
        return m;
    }

    public JsonObject addDocument(String collection, JsonObject data) {
        // Document ids here are "doc" followed by a number from the shared id counter, unlike
        // Firestore's generated ids, which are 20 random characters. Documents live only in this
        // in-memory map, so they are lost when the process ends.
        JsonObject doc = obj("id", "doc" + newId(), "data", data);
        firestore.computeIfAbsent(collection, k -> new ArrayList<>()).add(doc);
        return doc;
    }

    /** Group members: users whose field holds the group's value (as text or within a list). */
    public List<Integer> members(JsonObject group) {
        String field = str(group, "field"), value = str(group, "value");
        List<Integer> ids = new ArrayList<>();
        for (JsonObject u : users.values()) {
            JsonElement e = u.get(field);
            if (e == null || e.isJsonNull()) continue;
            boolean in = false;
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) in |= x.getAsString().equalsIgnoreCase(value);
            } else {
                in = e.getAsString().equalsIgnoreCase(value);
            }
            if (in) ids.add(u.get("id").getAsInt());
        }
        return ids;
    }

    // ---------------------------------------------------------------- seed

    private void seed(JsonObject s) {
        for (JsonElement e : s.getAsJsonArray("users")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            JsonObject internal = new JsonObject();
            for (String k : new String[]{"password", "lat", "lng", "photo_colors", "album_colors", "created_days_ago"}) {
                if (f.has(k)) internal.add(k, f.remove(k));
            }
            JsonObject u = addUser(f, f.get("id").getAsInt());
            u.addProperty("__password", str(internal, "password"));
            if (internal.has("lat")) {
                u.addProperty("__lat", internal.get("lat").getAsDouble());
                u.addProperty("__lng", internal.get("lng").getAsDouble());
            }
            long created = now() - num(internal, "created_days_ago") * 86400L;
            u.addProperty("__created", created);
            u.addProperty("created_at", date(created));
            if (internal.has("photo_colors")) {
                for (JsonElement c : internal.getAsJsonArray("photo_colors")) addProfilePhoto(u, colourImage(c.getAsString()));
                setProfilePhoto(u, u.getAsJsonArray("photos").get(0).getAsJsonObject());
            }
            if (internal.has("album_colors")) {
                JsonObject album = albums.get(albums.size() - 1);
                for (JsonElement c : internal.getAsJsonArray("album_colors")) {
                    String p = colourImage(c.getAsString());
                    addAsset(album, "photo", p, p);
                }
            }
        }
        for (JsonElement e : s.getAsJsonArray("relations")) {
            JsonArray r = e.getAsJsonArray();
            relate(r.get(0).getAsString(), r.get(1).getAsInt(), r.get(2).getAsInt());
        }
        for (JsonElement e : s.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            addMessage(num(m, "from"), num(m, "to"), "text", str(m, "message"), "", "");
        }
        for (JsonElement e : s.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject().deepCopy();
            ev.addProperty("header_image", url(colourImage(str(ev, "header_color"))));
            ev.remove("header_color");
            JsonArray joined = ev.has("joined") ? ev.remove("joined").getAsJsonArray() : new JsonArray();
            events.add(ev);
            for (JsonElement j : joined) join(ev, j.getAsInt());
        }
        for (JsonElement e : s.getAsJsonArray("groups")) groups.add(e.getAsJsonObject());
    }

    public JsonObject join(JsonObject event, int user) {
        String t = date(now());
        JsonObject j = obj("created_at", t, "event_id", num(event, "id"), "id", newId(), "updated_at", t, "user_id", user);
        joins.add(j);
        return j;
    }
}
