// Part of the replacement backend for local runs and tests: other users — lists, favourites, pokes, blocks, search, groups, notifications, wall, match.
package server;

import static server.Backend.Need.GUEST;
import static server.Backend.Need.USER;
import static server.Backend.ok;
import static server.Backend.page;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.stream.Collectors;
import server.Backend.Fail;
import server.Backend.Req;

final class PeopleRoutes {
    private PeopleRoutes() {
    }

    static void register(Backend b) {
        // my own relation lists
        b.on("GET", "user/browse/poke", USER, r -> list(r, r.s.sources("poke", r.me())));
        b.on("GET", "user/browse/poked", USER, r -> list(r, r.s.targets("poke", r.me())));
        b.on("GET", "user/browse/viewed", USER, r -> list(r, r.s.targets("view", r.me())));
        b.on("GET", "user/browse/viewers", USER, r -> list(r, r.s.sources("view", r.me())));
        b.on("GET", "user/browse/favorite", USER, r -> list(r, r.s.targets("favorite", r.me())));
        b.on("GET", "user/blocked", USER, r -> {
            List<JsonObject> users = r.s.targets("block", r.me()).stream().map(r::view).collect(Collectors.toList());
            return ok(page("users", users, "", Integer.MAX_VALUE));
        });

        // community lists
        b.on("GET", "browse/online", GUEST, r -> list(r, byDistance(r, others(r).stream()
                .filter(id -> str(r.s.users.get(id), "online_status").equals("online") && num(r.s.users.get(id), "stealth_mode") == 0)
                .collect(Collectors.toList()))));
        b.on("GET", "browse/new", GUEST, r -> list(r, newest(r)));
        b.on("GET", "browse/nearby", GUEST, r -> {
            if (r.here() == null) throw new Fail("Your location is unknown: allow location access to see who is nearby");
            return list(r, byDistance(r, others(r).stream().filter(id -> r.s.users.get(id).has("__lat")).collect(Collectors.toList())));
        });
        b.on("GET", "browse/most-fav", GUEST, r -> list(r, most(r, "favorite")));
        b.on("GET", "browse/most-viewed", GUEST, r -> list(r, most(r, "view")));
        b.on("GET", "browse/most-poked", GUEST, r -> list(r, most(r, "poke")));
        Backend.Handler cruise = r -> {
            Function<List<Integer>, JsonArray> users = ids -> {
                JsonArray a = new JsonArray();
                mood(r, ids).stream().filter(id -> r.s.visible(r.me, id)).limit(r.s.pageSize).forEach(id -> a.add(r.view(id)));
                return a;
            };
            List<Integer> none = new ArrayList<>();
            return ok(obj("userspoked", users.apply(r.me == null ? none : r.s.sources("poke", r.me())),
                    "usersviwed", users.apply(r.me == null ? none : r.s.sources("view", r.me())),
                    "mostviwed", users.apply(most(r, "view")), "mostpoked", users.apply(most(r, "poke")),
                    "usersnew", users.apply(newest(r))));
        };
        b.on("GET", "browse/v1/cruise-users", GUEST, cruise);
        b.on("POST", "user/filter", GUEST, PeopleRoutes::filter);

        // actions on one user
        b.on("POST", "user/favorites", USER, r -> {
            int other = target(r);
            switch (r.p("operation")) {
                case "add":
                    if (r.s.relate("favorite", r.me(), other)) {
                        r.s.notify("favorite", r.me(), other, str(r.user(), "username") + " added you to favorites");
                    }
                    return ok(obj("message", "Added to favorites"));
                case "remove":
                    if (!r.s.unrelate("favorite", r.me(), other)) throw new Fail("This user is not in your favorites");
                    return ok(obj("message", "Removed from favorites"));
                default:
                    throw new Fail("operation must be add or remove");
            }
        });
        b.on("POST", "user/poke", USER, r -> {
            int other = target(r);
            r.s.relate("poke", r.me(), other);
            r.s.notify("poke", r.me(), other, str(r.user(), "username") + " poked you");
            return ok(obj("message", "Poke success"));
        });
        b.on("POST", "user/blocks", USER, r -> {
            int other = r.userParam("user_id");
            if (other == r.me()) throw new Fail("You cannot block yourself");
            switch (r.p("operation")) {
                case "add":
                    r.s.relate("block", r.me(), other);
                    return ok(obj("message", str(r.s.users.get(other), "username") + " is blocked"));
                case "remove":
                    if (!r.s.unrelate("block", r.me(), other)) throw new Fail("This user is not blocked");
                    return ok(obj("message", str(r.s.users.get(other), "username") + " is unblocked"));
                default:
                    throw new Fail("operation must be add or remove");
            }
        });
        b.on("POST", "user/report", USER, r -> {
            int other = r.userParam("id");
            if (other == r.me()) throw new Fail("You cannot report yourself");
            r.s.reports.add(obj("id", r.s.newId(), "user_id", r.me(), "reported_id", other, "report", r.p("report"),
                    "created_at", Store.date(r.s.now())));
            return ok(obj("message", "Thank you, your report was sent"));
        });

        // groups
        Backend.Handler groups = r -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : r.s.groups) {
                JsonArray last = new JsonArray();
                List<Integer> members = mood(r, r.s.members(g).stream().filter(id -> r.s.visible(r.me, id)).collect(Collectors.toList()));
                members.sort(Comparator.comparingLong(id -> -r.s.users.get(id).get("__created").getAsLong()));
                members.stream().limit(6).forEach(id -> last.add(r.view(id)));
                out.add(obj("name", str(g, "name"), "last_users", last));
            }
            return ok(obj("groups", out));
        };
        b.on("GET", "discover/groupsnew", GUEST, groups);
        b.on("GET", "user/groups", GUEST, r -> {
            JsonObject g = r.s.groups.stream().filter(x -> str(x, "name").equalsIgnoreCase(r.p("group"))).findFirst()
                    .orElseThrow(() -> new Fail("Group not found"));
            return list(r, byDistance(r, r.s.members(g)));
        });

        // what happened to me
        b.on("GET", "user/notifications", USER, r -> {
            JsonArray out = new JsonArray();
            for (int i = r.s.notifications.size() - 1; i >= 0; i--) {
                JsonObject n = r.s.notifications.get(i);
                int from = num(n, "c_user_id");
                if (num(n, "user_id") != r.me() || !r.s.visible(r.me(), from)) continue;
                JsonObject c = n.deepCopy();
                JsonObject sender = c.getAsJsonObject("sender_user");
                sender.addProperty("pic", str(r.s.users.get(from), "pic"));
                sender.addProperty("username", str(r.s.users.get(from), "username"));
                sender.addProperty("is_faved", r.s.has("favorite", r.me(), from));
                sender.addProperty("is_new", r.s.view(from, r.me(), null).get("is_new").getAsBoolean());
                out.add(c);
            }
            return ok(obj("notifications", out));
        });
        b.on("GET", "user/wall", USER, r -> {
            List<JsonObject> items = new ArrayList<>();
            for (int i = r.s.wall.size() - 1; i >= 0; i--) {
                JsonObject w = r.s.wall.get(i);
                int user = num(w, "__user");
                if (user == r.me() || !r.s.visible(r.me(), user)) continue;
                JsonObject c = Store.pub(w);
                c.add("user", r.view(user));
                r.s.events.stream().filter(e -> num(e, "id") == num(w, "__event")).findFirst()
                        .ifPresent(e -> c.add("event", MediaRoutes.event(r, e)));
                items.add(c);
            }
            return ok(page("wall", items, r.p("next_token"), r.s.pageSize));
        });

        // match
        b.on("GET", "match/discover", USER, r -> {
            List<Integer> ids = others(r).stream().filter(id -> !swiped(r, id) && r.s.users.get(id).has("birth_year"))
                    .collect(Collectors.toList());
            return list(r, byDistance(r, ids));
        });
        b.on("GET", "match/users", USER, r -> list(r, others(r).stream()
                .filter(id -> likes(r.s, r.me(), id) && likes(r.s, id, r.me())).collect(Collectors.toList())));
        b.on("POST", "match/like", USER, r -> swipe(r, "like"));
        b.on("POST", "match/superlike", USER, r -> swipe(r, "superlike"));
        b.on("POST", "match/unlike", USER, r -> swipe(r, "unlike"));
    }

    /** Ids of the other visible users, oldest account first. */
    static List<Integer> others(Req r) {
        return r.s.users.keySet().stream().filter(id -> (r.me == null || id != r.me()) && r.s.visible(r.me, id))
                .collect(Collectors.toList());
    }

    /** The users of ids, visible to me, in the mood asked for, paged. */
    private static JsonElement list(Req r, List<Integer> ids) {
        List<JsonObject> users = mood(r, new ArrayList<>(new LinkedHashSet<>(ids))).stream()
                .filter(id -> (r.me == null || id != r.me()) && r.s.visible(r.me, id)).map(r::view).collect(Collectors.toList());
        return ok(page("users", users, r.p("next_token"), r.s.pageSize));
    }

    private static List<Integer> mood(Req r, List<Integer> ids) {
        String mood = r.p("mood");
        if (mood.isEmpty()) return ids;
        return ids.stream().filter(id -> str(r.s.users.get(id), "mood").equals(mood)).collect(Collectors.toList());
    }

    private static List<Integer> byDistance(Req r, List<Integer> ids) {
        double[] here = r.here();
        if (here == null) return ids;
        return ids.stream().sorted(Comparator.comparingDouble(id -> {
            JsonObject u = r.s.users.get(id);
            return u.has("__lat") ? Store.haversine(here[0], here[1], u.get("__lat").getAsDouble(), u.get("__lng").getAsDouble()) : 1e9;
        })).collect(Collectors.toList());
    }

    private static List<Integer> newest(Req r) {
        return others(r).stream().sorted(Comparator.comparingLong((Integer id) -> -r.s.users.get(id).get("__created").getAsLong())
                .thenComparing(id -> -id)).collect(Collectors.toList());
    }

    private static List<Integer> most(Req r, String type) {
        return others(r).stream().filter(id -> r.s.count(type, id) > 0)
                .sorted(Comparator.comparingLong(id -> -r.s.count(type, id))).collect(Collectors.toList());
    }

    /** The other user named by user_id: must exist, be someone else, and be reachable. */
    private static int target(Req r) {
        int other = r.userParam("user_id");
        if (other == r.me()) throw new Fail("You cannot do this to yourself");
        if (!r.s.visible(r.me(), other)) throw new Fail("This user is not available");
        return other;
    }

    private static boolean likes(Store s, int from, int to) {
        return s.has("like", from, to) || s.has("superlike", from, to);
    }

    private static boolean swiped(Req r, int id) {
        return likes(r.s, r.me(), id) || r.s.has("unlike", r.me(), id);
    }

    private static JsonElement swipe(Req r, String type) {
        int other = target(r);
        JsonObject me = r.user();
        boolean pro = me.get("is_pro").getAsBoolean() || me.get("is_admin_pro").getAsBoolean();
        if (!type.equals("unlike") && !pro) {
            long since = r.s.now() - 86400;
            long today = r.s.rels.stream().filter(x -> x.from == r.me() && x.at > since
                    && (x.type.equals("like") || x.type.equals("superlike"))).count();
            if (today >= r.s.likeLimit) return ok(obj("status", "limit", "pro_alert", true, "user", r.view(other)));
        }
        for (String t : new String[]{"like", "superlike", "unlike"}) r.s.unrelate(t, r.me(), other);
        r.s.relate(type, r.me(), other);
        boolean match = !type.equals("unlike") && likes(r.s, other, r.me());
        if (match) r.s.notify("match", r.me(), other, "You matched with " + str(me, "username"));
        return ok(obj("status", match ? "match" : type, "pro_alert", false, "user", r.view(other)));
    }

    // ---------------------------------------------------------------- search

    private static JsonElement filter(Req r) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<Integer> ids = new ArrayList<>();
        for (int id : others(r)) {
            JsonObject u = r.s.users.get(id);
            if (!r.p("username").isEmpty() && !str(u, "username").toLowerCase(Locale.ROOT).contains(r.p("username").toLowerCase(Locale.ROOT))) continue;
            int age = u.has("birth_year") ? year - num(u, "birth_year") : -1;
            if (!inRange(r, "min_age", "max_age", age)) continue;
            if (!inRange(r, "body_height_min", "body_height_max", leadingNumber(str(u, "body_height")))) continue;
            if (!inRange(r, "body_weight_min", "body_weight_max", leadingNumber(str(u, "body_weight")))) continue;
            boolean all = true;
            for (String k : new String[]{"sex_preferences", "iam", "iaminto", "fetish", "body_hair", "ethnicity", "relationship_status", "country", "city"}) {
                all &= matches(u.get(k), r.p(k));
            }
            if (all) ids.add(id);
        }
        return list(r, byDistance(r, ids));
    }

    private static boolean inRange(Req r, String minKey, String maxKey, double value) {
        String min = r.p(minKey), max = r.p(maxKey);
        if (min.isEmpty() && max.isEmpty()) return true;
        if (value < 0) return false;
        try {
            return (min.isEmpty() || value >= Double.parseDouble(min)) && (max.isEmpty() || value <= Double.parseDouble(max));
        } catch (NumberFormatException e) {
            throw new Fail(minKey + " and " + maxKey + " must be numbers");
        }
    }

    private static double leadingNumber(String s) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?").matcher(s);
        return m.find() ? Double.parseDouble(m.group()) : -1;
    }

    /** Empty criterion: anything. Otherwise one of its comma-separated values equals the field or one of its items. */
    private static boolean matches(JsonElement field, String criterion) {
        if (criterion.isEmpty()) return true;
        if (field == null || field.isJsonNull()) return false;
        List<String> have = new ArrayList<>();
        if (field.isJsonArray()) field.getAsJsonArray().forEach(x -> have.add(x.getAsString().toLowerCase(Locale.ROOT)));
        else have.add(field.getAsString().toLowerCase(Locale.ROOT));
        return Arrays.stream(criterion.split(",")).map(x -> x.trim().toLowerCase(Locale.ROOT)).anyMatch(have::contains);
    }
}
