// Part of the replacement backend for local runs and tests: albums and their files, chat, the Firestore stand-in, events.
package server;

import static server.Backend.Need.GUEST;
import static server.Backend.Need.NONE;
import static server.Backend.Need.USER;
import static server.Backend.ok;
import static server.Backend.page;
import static server.Store.date;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import server.Backend.Fail;
import server.Backend.Req;

final class MediaRoutes {
    private MediaRoutes() {
    }

    static void register(Backend b) {
        // albums
        b.on("GET", "user/album/my", USER, r -> ok(page("my_albums", albumsOf(r, r.me()), "", Integer.MAX_VALUE)));
        b.on("GET", "user/album/received", USER, r -> {
            List<JsonObject> received = new ArrayList<>();
            for (int owner : r.s.sources("album_access", r.me())) if (r.s.visible(r.me(), owner)) received.addAll(albumsOf(r, owner));
            return ok(obj("next_token", "", "received_albums", received, "my_albums", new JsonArray()));
        });
        b.on("GET", "user/album", USER, r -> {
            int owner = r.userParam("user_id");
            boolean allowed = owner == r.me() || (r.s.has("album_access", owner, r.me()) && r.s.visible(r.me(), owner));
            List<JsonObject> albums = allowed ? albumsOf(r, owner) : new ArrayList<>();
            return ok(obj("next_token", "", "received_albums", albums, "my_albums", albums));
        });
        b.on("POST", "user/album/add", USER, r -> {
            String name = r.p("name");
            if (name.isEmpty()) throw new Fail("Please enter an album name");
            if (albumsOf(r, r.me()).stream().anyMatch(a -> str(a, "name").equalsIgnoreCase(name))) {
                throw new Fail("You already have an album named " + name);
            }
            String t = date(r.s.now());
            JsonObject a = obj("id", r.s.newId(), "name", name, "status", "active", "type", r.p("type").isEmpty() ? "public" : r.p("type"),
                    "user_id", String.valueOf(r.me()), "created_at", t, "updated_at", t);
            r.s.albums.add(a);
            return ok(obj("albums", album(r, a)));
        });
        b.on("POST", "user/album/remove", USER, r -> {
            JsonObject a = myAlbum(r, r.p("id"));
            r.s.albums.remove(a);
            r.s.assets.removeIf(x -> num(x, "album_id") == num(a, "id"));
            return ok(obj("albums", album(r, a)));
        });
        b.on("POST", "user/album/addPhotos", USER, r -> {
            JsonObject a = myAlbum(r, r.p("album_id"));
            List<Multipart.Part> parts = new ArrayList<>(r.files.getOrDefault("photo[]", new ArrayList<>()));
            parts.addAll(r.files.getOrDefault("photo", new ArrayList<>()));
            parts.removeIf(p -> p.data.length == 0);
            if (parts.isEmpty()) throw new Fail("Please choose a photo to upload");
            JsonObject asset = null;
            for (Multipart.Part p : parts) {
                String path = r.s.saveFile(p.data, p.filename, p.contentType);
                asset = r.s.addAsset(a, "photo", path, path);
            }
            return ok(obj("photo", obj("album_id", num(asset, "album_id"), "asset_type", "photo", "created_at", str(asset, "created_at"),
                    "id", num(asset, "id"), "normal_path", str(asset, "normal_path"), "normal_url", str(asset, "normal_url"),
                    "sort_order", num(asset, "sort_order"), "status", "active", "thumb_path", str(asset, "thumb_path"),
                    "thumb_url", str(asset, "thumb_url"), "type", "album", "updated_at", str(asset, "updated_at"), "user_id", r.me())));
        });
        b.on("POST", "user/album/addVideo", USER, r -> {
            JsonObject a = myAlbum(r, r.p("album_id"));
            String video = AccountRoutes.upload(r, "video"), thumb = AccountRoutes.upload(r, "thumb");
            JsonObject asset = r.s.addAsset(a, "video", video, thumb);
            return ok(obj("video", obj("album_id", str(asset, "album_id"), "asset_type", "video", "created_at", str(asset, "created_at"),
                    "id", num(asset, "id"), "path", video, "sort_order", num(asset, "sort_order"), "thumb_path", thumb,
                    "thumb_url", str(asset, "thumb_url"), "updated_at", str(asset, "updated_at"), "url", str(asset, "url"), "user_id", r.me())));
        });
        b.on("GET", "user/album/listAssets", USER, r -> {
            JsonObject a = r.s.albums.stream().filter(x -> str(x, "id").equals(r.p("album_id"))).findFirst()
                    .orElseThrow(() -> new Fail("Album not found"));
            int owner = Integer.parseInt(str(a, "user_id"));
            if (owner != r.me() && !(r.s.has("album_access", owner, r.me()) && r.s.visible(r.me(), owner))) {
                throw new Fail("You have no access to this album");
            }
            List<JsonObject> assets = r.s.assets.stream().filter(x -> num(x, "album_id") == num(a, "id")).collect(Collectors.toList());
            return ok(page("assets", assets, "", Integer.MAX_VALUE));
        });
        b.on("POST", "user/album/access/manage", USER, r -> {
            int other = r.userParam("user_id");
            if (other == r.me()) throw new Fail("You always see your own albums");
            String name = str(r.s.users.get(other), "username");
            if (r.s.unrelate("album_access", r.me(), other)) return ok(obj("success", "Your private album is no longer shared with " + name));
            if (!r.s.visible(r.me(), other)) throw new Fail("This user is not available");
            r.s.relate("album_access", r.me(), other);
            r.s.notify("album_access", r.me(), other, str(r.user(), "username") + " shared a private album with you");
            return ok(obj("success", "Your private album is shared with " + name));
        });
        b.on("GET", "user/album/access/users", USER, r -> ok(page("users",
                r.s.targets("album_access", r.me()).stream().filter(id -> r.s.visible(r.me(), id)).map(r::view).collect(Collectors.toList()),
                "", Integer.MAX_VALUE)));

        // chat
        b.on("POST", "chat/send/text", USER, r -> {
            int to = chatPartner(r);
            if (r.p("message").isEmpty()) throw new Fail("The message is empty");
            return sent(r, r.s.addMessage(r.me(), to, "text", r.params.get("message"), "", ""));
        });
        b.on("POST", "chat/send/media", USER, r -> {
            int to = chatPartner(r);
            String url = r.s.url(AccountRoutes.upload(r, "media"));
            return sent(r, r.s.addMessage(r.me(), to, "media", "", url, url));
        });
        b.on("GET", "chat/conversations", USER, r -> {
            int unread = 0;
            List<JsonObject> conversations = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> room : rooms(r).entrySet()) {
                List<JsonObject> ms = room.getValue();
                JsonObject last = ms.get(ms.size() - 1);
                int other = num(last, "sender_id") == r.me() ? num(last, "receiver_id") : num(last, "sender_id");
                int count = (int) ms.stream().filter(m -> num(m, "receiver_id") == r.me() && !m.get("__read").getAsBoolean()).count();
                unread += count;
                String text = str(last, "type").equals("media") ? "Media" : str(last, "message");
                List<Integer> ids = List.of(Math.min(r.me(), other), Math.max(r.me(), other));
                conversations.add(obj("message", text, "user_ids", ids, "room_id", room.getKey(), "status", "active",
                        "type", str(last, "type"), "sent_date", num(last, "sent_date"), "unread_count", count, "user", r.view(other)));
            }
            conversations.sort(Comparator.comparingInt(c -> -num(c, "sent_date")));
            JsonObject data = page("conversations", conversations, "", Integer.MAX_VALUE);
            data.addProperty("total_unread_count", unread);
            return ok(data);
        });
        b.on("GET", "chat/conversation/list", USER, r -> {
            int other = r.userParam("user_id");
            List<JsonObject> ms = rooms(r).getOrDefault(Store.room(r.me(), other), new ArrayList<>());
            JsonArray out = new JsonArray();
            for (int i = ms.size() - 1; i >= 0; i--) {
                JsonObject m = ms.get(i);
                if (num(m, "receiver_id") == r.me()) m.addProperty("__read", true);
                out.add(Store.pub(m));
            }
            return ok(obj("conversations", out));
        });
        b.on("POST", "chat/delete-conversation", USER, r -> {
            List<JsonObject> ms = rooms(r).get(r.p("room_id"));
            if (ms == null) throw new Fail("Conversation not found");
            for (JsonObject m : ms) m.getAsJsonArray("__deleted").add(r.me());
            return ok(obj("message", "Conversation deleted"));
        });
        b.on("GET", "firestore/*", NONE, MediaRoutes::firestore);

        // events
        b.on("GET", "event/list", GUEST, r -> {
            // nearest first from the sent (else stored) location; by start date when none is known
            JsonArray out = new JsonArray();
            double[] here = r.here();
            Comparator<JsonObject> order = here == null ? Comparator.comparing(e -> str(e, "start_date"))
                    : Comparator.comparingDouble(e -> Store.haversine(here[0], here[1],
                    Double.parseDouble(str(e, "location_lat")), Double.parseDouble(str(e, "location_lon"))));
            r.s.events.stream().filter(e -> r.p("type").isEmpty() || str(e, "type").equals(r.p("type")))
                    .sorted(order).forEach(e -> out.add(event(r, e)));
            return ok(obj("events", out));
        });
        b.on("GET", "event/users", GUEST, r -> {
            JsonObject e = findEvent(r);
            List<JsonObject> users = eventUsers(r, e);
            java.util.Collections.reverse(users);
            return ok(page("users", users, r.p("next_token"), r.s.pageSize));
        });
        b.on("POST", "event/v1/join", USER, r -> {
            JsonObject e = findEvent(r);
            if (joined(r, e) != null) throw new Fail("You already joined this event");
            int limit = num(e, "user_limit");
            if (limit > 0 && eventUsers(r, e).size() >= limit) throw new Fail("This event is full");
            r.s.join(e, r.me());
            r.s.addWall("join_event", r.me(), str(r.user(), "username") + " joined " + str(e, "title"), null, e);
            return ok(obj("event", event(r, e)));
        });
        b.on("POST", "event/v1/leave", USER, r -> {
            JsonObject e = findEvent(r);
            JsonObject j = joined(r, e);
            if (j == null) throw new Fail("You have not joined this event");
            r.s.joins.remove(j);
            return ok(obj("event", event(r, e)));
        });
    }

    // ---------------------------------------------------------------- albums

    private static JsonObject album(Req r, JsonObject a) {
        JsonObject c = Store.pub(a);
        c.add("user", r.view(Integer.parseInt(str(a, "user_id"))));
        return c;
    }

    private static List<JsonObject> albumsOf(Req r, int owner) {
        return r.s.albums.stream().filter(a -> str(a, "user_id").equals(String.valueOf(owner))).map(a -> album(r, a))
                .collect(Collectors.toList());
    }

    private static JsonObject myAlbum(Req r, String id) {
        return r.s.albums.stream().filter(a -> str(a, "id").equals(id) && str(a, "user_id").equals(String.valueOf(r.me())))
                .findFirst().orElseThrow(() -> new Fail("Album not found"));
    }

    // ---------------------------------------------------------------- chat

    private static int chatPartner(Req r) {
        int to = r.userParam("user_id");
        if (to == r.me()) throw new Fail("You cannot send a message to yourself");
        if (!r.s.visible(r.me(), to)) throw new Fail("This user is not available");
        return to;
    }

    private static JsonElement sent(Req r, JsonObject m) {
        r.s.notify("message", r.me(), num(m, "receiver_id"), str(r.user(), "username") + " sent you a message");
        return ok(obj("conversation", Store.pub(m)));
    }

    /** My messages not deleted by me, by room, each room oldest first; rooms with blocked users left out. */
    private static Map<String, List<JsonObject>> rooms(Req r) {
        Map<String, List<JsonObject>> rooms = new LinkedHashMap<>();
        for (JsonObject m : r.s.messages) {
            int from = num(m, "sender_id"), to = num(m, "receiver_id");
            if (from != r.me() && to != r.me()) continue;
            if (m.getAsJsonArray("__deleted").contains(new JsonPrimitive(r.me()))) continue;
            if (!r.s.visible(r.me(), from == r.me() ? to : from)) continue;
            rooms.computeIfAbsent(str(m, "conversation_id"), k -> new ArrayList<>()).add(m);
        }
        return rooms;
    }

    /** GET firestore/<collection>?field=value...&orderBy=f&direction=desc&limit=n → {documents:[{id,data}]} */
    private static JsonElement firestore(Req r) {
        String collection = r.path.substring("firestore/".length());
        List<JsonObject> docs = new ArrayList<>(r.s.firestore.getOrDefault(collection, new ArrayList<>()));
        for (Map.Entry<String, String> f : r.params.entrySet()) {
            if (List.of("orderBy", "direction", "limit").contains(f.getKey())) continue;
            docs.removeIf(d -> !f.getValue().equals(str(d.getAsJsonObject("data"), f.getKey())));
        }
        if (!r.p("orderBy").isEmpty()) {
            String k = r.p("orderBy");
            Comparator<JsonObject> c = (x, y) -> {
                String a = str(x.getAsJsonObject("data"), k), b = str(y.getAsJsonObject("data"), k);
                try {
                    return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
                } catch (NumberFormatException e) {
                    return a.compareTo(b);
                }
            };
            docs.sort(r.p("direction").toLowerCase().startsWith("desc") ? c.reversed() : c);
        }
        if (r.p("limit").matches("\\d+")) docs = docs.subList(0, Math.min(docs.size(), Integer.parseInt(r.p("limit"))));
        return obj("documents", docs);
    }

    // ---------------------------------------------------------------- events

    private static JsonObject findEvent(Req r) {
        return r.s.events.stream().filter(e -> str(e, "id").equals(r.p("id"))).findFirst()
                .orElseThrow(() -> new Fail("Event not found"));
    }

    private static JsonObject joined(Req r, JsonObject e) {
        return r.s.joins.stream().filter(j -> num(j, "event_id") == num(e, "id") && num(j, "user_id") == r.me())
                .findFirst().orElse(null);
    }

    /** EventUsers of the event, in join order, with users visible to me. */
    private static List<JsonObject> eventUsers(Req r, JsonObject e) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject j : r.s.joins) {
            if (num(j, "event_id") != num(e, "id") || !r.s.visible(r.me, num(j, "user_id"))) continue;
            JsonObject c = j.deepCopy();
            c.add("user", r.view(num(j, "user_id")));
            out.add(c);
        }
        return out;
    }

    static JsonObject event(Req r, JsonObject e) {
        JsonObject c = Store.pub(e);
        List<JsonObject> users = eventUsers(r, e);
        c.addProperty("is_joined", r.me != null && joined(r, e) != null);
        c.addProperty("user_count", users.size());
        JsonArray last = new JsonArray();
        for (int i = users.size() - 1; i >= 0 && last.size() < 5; i--) last.add(users.get(i));
        c.add("last_users", last);
        return c;
    }
}
