// Part of the replacement backend for local runs and tests: device, sign-in, own profile, settings, photos, payment, calls.
package server;

import static server.Backend.Need.NONE;
import static server.Backend.Need.TOKEN;
import static server.Backend.Need.USER;
import static server.Backend.done;
import static server.Backend.ok;
import static server.Store.date;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import server.Backend.Fail;
import server.Backend.Req;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(Backend b) {
        b.on("POST", "device/register", NONE, r -> {
            if (!"android".equals(r.p("type")) && !"ios".equals(r.p("type"))) throw new Fail("Unsupported device type");
            String token = "dev-" + Store.random();
            r.s.devices.put(token, obj("language", r.p("language"), "type", r.p("type"), "app_version", r.p("app_version")));
            return ok(obj("token", token));
        });
        b.on("POST", "user/login", TOKEN, r -> {
            JsonObject u = r.s.userByEmail(r.p("email"));
            if (u == null || "deleted".equals(str(u, "status")) || !str(u, "__password").equals(r.params.getOrDefault("password", ""))) {
                throw new Fail("Wrong email or password");
            }
            if ("disabled".equals(str(u, "status"))) u.addProperty("status", "active"); // signing in re-enables
            return ok(signedIn(r, u, null));
        });
        b.on("POST", "user/register-check-email", TOKEN, r -> {
            checkNewAccount(r, r.p("email"), r.params.getOrDefault("password", ""), null);
            return ok(new JsonObject());
        });
        b.on("POST", "user/register", TOKEN, AccountRoutes::registerUser);
        b.on("POST", "user/forgot-password", TOKEN, r -> {
            JsonObject u = r.s.userByEmail(r.p("email"));
            if (u == null) throw new Fail("No account uses this email address");
            return ok(obj("message", "We sent password reset instructions to " + str(u, "email")));
        });
        b.on("POST", "user/update-password", USER, r -> {
            JsonObject u = r.user();
            if (!str(u, "__password").equals(r.params.getOrDefault("password", ""))) throw new Fail("Your current password is not correct");
            String next = r.params.getOrDefault("password_new", "");
            if (next.length() < 6) throw new Fail("The new password must have at least 6 characters");
            u.addProperty("__password", next);
            return ok(obj("message", "Password updated"));
        });
        b.on("POST", "user/update-push", USER, r -> {
            r.user().addProperty("__push", r.p("registration_id"));
            return ok(obj("message", "Push registration saved"));
        });

        b.on("GET", "user/profile", USER, AccountRoutes::profile);
        b.on("GET", "user/my-profile", USER, AccountRoutes::profile);
        b.on("POST", "user/profile", USER, AccountRoutes::updateProfile);
        b.on("GET", "user/settings", USER, r -> {
            JsonObject u = r.user();
            String t = str(u, "updated_at");
            JsonArray settings = new JsonArray();
            settings.add(obj("created_at", t, "id", 1, "status", num(u, "stealth_mode") == 1 ? "active" : "passive", "type", "stealth_mode", "updated_at", t, "user_id", r.me()));
            settings.add(obj("created_at", t, "id", 2, "status", num(u, "hide_distance") == 1 ? "active" : "passive", "type", "hide_distance", "updated_at", t, "user_id", r.me()));
            return ok(obj("settings", settings));
        });
        b.on("POST", "user/settings", USER, r -> {
            String mode = r.p("stealth_mode");
            if (!mode.equals("active") && !mode.equals("passive")) throw new Fail("stealth_mode must be active or passive");
            r.user().addProperty("stealth_mode", mode.equals("active") ? 1 : 0);
            return ok(obj("user", r.view(r.me())));
        });
        b.on("POST", "user/hide-distance", USER, r -> {
            r.user().addProperty("hide_distance", r.p("hide").equals("1") ? 1 : 0);
            return done();
        });
        b.on("POST", "user/online-status", USER, r -> {
            String st = r.p("online_status");
            if (!st.equals("online") && !st.equals("offline")) throw new Fail("online_status must be online or offline");
            r.user().addProperty("online_status", st);
            r.user().addProperty("last_online_date", date(r.s.now()));
            return ok(obj("online_status", st));
        });
        b.on("POST", "user/location", USER, r -> {
            double[] at = parse(r.p("lat"), r.p("lng"));
            if (at == null) throw new Fail("A location needs lat and lng");
            r.user().addProperty("__lat", at[0]);
            r.user().addProperty("__lng", at[1]);
            return done();
        });
        b.on("POST", "user/profile-status", USER, r -> {
            String st = r.p("status");
            if (st.isEmpty()) throw new Fail("status is required");
            r.user().addProperty("status", st);
            if (st.equals("disabled")) {
                r.user().addProperty("status", "disabled");
                r.user().addProperty("online_status", "offline");
            }
            return ok(obj("success", "Profile status is now " + str(r.user(), "status")));
        });

        b.on("POST", "user/add-photo", USER, r -> {
            JsonObject asset = r.s.addProfilePhoto(r.user(), upload(r, "photo")).deepCopy(); // a Photo, completed to an Asset
            asset.addProperty("path", str(asset, "normal_path"));
            asset.addProperty("url", str(asset, "normal_url"));
            asset.addProperty("sort_order", str(asset, "sort_order"));
            r.s.addWall("add_photo", r.me(), str(r.user(), "username") + " added a photo", asset, null);
            return ok(obj("user", r.view(r.me())));
        });
        b.on("POST", "user/update-profile-photo", USER, r -> {
            r.s.setProfilePhoto(r.user(), r.s.addProfilePhoto(r.user(), upload(r, "photo")));
            return ok(obj("user", r.view(r.me())));
        });
        b.on("POST", "user/update-photo", USER, r -> {
            JsonObject p = photo(r.user(), r.p("photo_id"));
            if (p == null) throw new Fail("Photo not found");
            String path = upload(r, "photo");
            for (String k : new String[]{"normal_path", "thumb_path"}) p.addProperty(k, path);
            for (String k : new String[]{"normal_url", "thumb_url"}) p.addProperty(k, r.s.url(path));
            p.addProperty("updated_at", date(r.s.now()));
            if (num(r.user().getAsJsonObject("photo_profile"), "id") == num(p, "id")) r.s.setProfilePhoto(r.user(), p);
            return ok(obj("user", r.view(r.me())));
        });
        b.on("POST", "user/remove-photo", USER, r -> removeAsset(r, "photo"));
        b.on("POST", "user/remove-video", USER, r -> removeAsset(r, "video"));

        b.on("POST", "payment/pay", USER, AccountRoutes::pay);
        b.on("POST", "user/call/init", USER, r -> {
            int other = r.userParam("user_id");
            if (!r.s.visible(r.me(), other)) throw new Fail("You cannot call this user");
            long t = r.s.now();
            r.s.calls.add(obj("id", r.s.newId(), "caller", r.me(), "callee", other, "started", t, "status", "ringing"));
            r.s.notify("init_call", r.me(), other, str(r.user(), "username") + " is calling you");
            return ok(obj("message", "Call started"));
        });
        b.on("POST", "user/call/end", USER, r -> {
            int other = r.userParam("user_id");
            JsonObject call = null;
            for (JsonObject c : r.s.calls) {
                boolean pair = (num(c, "caller") == r.me() && num(c, "callee") == other) || (num(c, "caller") == other && num(c, "callee") == r.me());
                if (pair && !c.has("ended")) call = c;
            }
            if (call == null) throw new Fail("There is no call with this user");
            call.addProperty("ended", r.s.now());
            call.addProperty("status", "ended");
            r.s.notify("end_call", r.me(), other, str(r.user(), "username") + " ended the call");
            return ok(obj("message", "Call ended"));
        });
        // Unlike Firebase Authentication's signInWithCustomToken, which checks a signed custom
        // token and answers with an ID token and a refresh token, this stub only looks the token
        // up in the store's chatTokens map and answers with the bare uid, outside the ok envelope.
        b.on("POST", "firebase/signInWithCustomToken", NONE, r -> {
            Integer id = r.s.chatTokens.get(r.p("token"));
            if (id == null) throw new Fail(401, "Unknown custom token");
            return obj("uid", String.valueOf(id));
        });
    }

    static double[] parse(String lat, String lng) {
        try {
            return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject signedIn(Req r, JsonObject u, String message) {
        int id = u.get("id").getAsInt();
        String[] s = r.s.signIn(id);
        return obj("auth", s[0], "chat", s[1], "message", message, "user", r.s.view(id, id, null));
    }

    private static void checkNewAccount(Req r, String email, String password, String username) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address");
        if (r.s.userByEmail(email) != null) throw new Fail("This email address is already registered");
        if (password.length() < 6) throw new Fail("The password must have at least 6 characters");
        if (username != null && username.isEmpty()) throw new Fail("Please choose a username");
        if (username != null && r.s.userByName(username) != null) throw new Fail("This username is already taken");
    }

    private static JsonElement registerUser(Req r) {
        String password = r.params.getOrDefault("password", "");
        checkNewAccount(r, r.p("email"), password, r.p("username"));
        int year = r.p("birth_year").matches("\\d{4}") ? Integer.parseInt(r.p("birth_year")) : 0;
        int age = Calendar.getInstance().get(Calendar.YEAR) - year;
        if (age < 18 || age > 120) throw new Fail("Please enter a valid birth year (you must be 18 or older)");
        JsonObject u = r.s.addUser(obj("username", r.p("username"), "email", r.p("email"), "birth_year", year,
                "country", r.p("country"), "__password", password), null);
        if (r.file("photo") != null && r.file("photo").data.length > 0) r.s.addProfilePhoto(u, upload(r, "photo"));
        return ok(signedIn(r, u, "Registration successful"));
    }

    private static JsonElement profile(Req r) {
        int id = r.p("user_id").isEmpty() ? r.me() : r.userParam("user_id");
        boolean hidden = !r.s.visible(null, id) || r.s.has("block", id, r.me());
        if (hidden && id != r.me()) throw new Fail("This profile is not available");
        if (id != r.me() && num(r.user(), "stealth_mode") == 0 && r.path.equals("user/profile")) {
            if (r.s.relate("view", r.me(), id)) r.s.notify("view", r.me(), id, str(r.user(), "username") + " viewed your profile");
        }
        return ok(obj("user", r.view(id)));
    }

    static final String[] TEXT_FIELDS = {"username", "email", "body_height", "body_weight", "body_hair", "ethnicity",
            "relationship_status", "country", "city", "partner_id", "whatido", "aboutme", "what_i_am_looking_for", "facebook",
            "twitter", "instagram", "snapchat", "homepage", "psn", "xbox_live", "daddyissues", "hotcigarmen", "fullfetish"};

    private static JsonElement updateProfile(Req r) {
        JsonObject u = r.user();
        if (r.params.containsKey("email")) {
            JsonObject other = r.s.userByEmail(r.p("email"));
            if (!r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address");
            if (other != null && other != u) throw new Fail("This email address is already registered");
        }
        if (r.params.containsKey("username")) {
            JsonObject other = r.s.userByName(r.p("username"));
            if (r.p("username").isEmpty()) throw new Fail("Please choose a username");
            if (other != null && other != u) throw new Fail("This username is already taken");
        }
        if (r.params.containsKey("partner_id") && !r.p("partner_id").isEmpty()) {
            int partner = r.userParam("partner_id");
            if (partner == r.me()) throw new Fail("You cannot be your own partner");
        }
        if (r.params.containsKey("birth_year")) {
            if (!r.p("birth_year").matches("\\d{4}")) throw new Fail("Please enter a valid birth year");
            u.addProperty("birth_year", Integer.parseInt(r.p("birth_year")));
        }
        for (String k : TEXT_FIELDS) if (r.params.containsKey(k)) u.addProperty(k, r.p(k));
        for (String k : Store.LIST_FIELDS) {
            if (!r.params.containsKey(k)) continue;
            JsonArray a = new JsonArray();
            Arrays.stream(r.p(k).split(",")).map(String::trim).filter(x -> !x.isEmpty()).forEach(a::add);
            u.add(k, a);
        }
        u.addProperty("updated_at", date(r.s.now()));
        return ok(obj("user", r.view(r.me())));
    }

    /** Stores the named file part and returns its relative path. */
    static String upload(Req r, String part) {
        Multipart.Part p = r.file(part);
        if (p == null || p.data.length == 0) throw new Fail("Please choose a file to upload");
        return r.s.saveFile(p.data, p.filename, p.contentType);
    }

    private static JsonObject photo(JsonObject u, String id) {
        for (JsonElement e : u.getAsJsonArray("photos")) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** Removes one of my profile photos or album assets of this type by id. */
    private static JsonElement removeAsset(Req r, String type) {
        String id = r.p("id");
        JsonObject u = r.user();
        if (type.equals("photo")) {
            JsonObject p = photo(u, id);
            if (p != null) {
                u.getAsJsonArray("photos").remove(p);
                if (num(u.getAsJsonObject("photo_profile"), "id") == num(p, "id")) {
                    JsonArray left = u.getAsJsonArray("photos");
                    r.s.setProfilePhoto(u, left.size() == 0 ? null : left.get(left.size() - 1).getAsJsonObject());
                }
                return ok(obj("user", r.view(r.me()), "message", "Photo removed"));
            }
        }
        for (Iterator<JsonObject> it = r.s.assets.iterator(); it.hasNext(); ) {
            JsonObject a = it.next();
            if (str(a, "id").equals(id) && num(a, "user_id") == r.me() && str(a, "asset_type").equals(type)) {
                it.remove();
                return ok(obj("user", r.view(r.me()), "message", type.equals("photo") ? "Photo removed" : "Video removed"));
            }
        }
        throw new Fail(type.equals("photo") ? "Photo not found" : "Video not found");
    }

    private static JsonElement pay(Req r) {
        JsonObject u = r.user();
        String status = r.p("status"), expires = r.p("expired_date"), product = r.p("product");
        long t = r.s.now();
        switch (status) {
            case "active":
                if (expires.isEmpty()) expires = date(t + 30L * 86400);
                else if (!expires.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) throw new Fail("expired_date must be yyyy-MM-dd HH:mm:ss");
                else if (expires.compareTo(date(t)) <= 0) throw new Fail("expired_date is in the past");
                u.addProperty("is_pro", true);
                u.addProperty("pro_expired", expires);
                break;
            case "expired":
                boolean admin = u.get("is_admin_pro").getAsBoolean() && expires.equals(str(u, "pro_admin_expired"));
                String stored = admin ? str(u, "pro_admin_expired") : str(u, "pro_expired");
                if (!stored.isEmpty() && stored.compareTo(date(t)) > 0) {
                    throw new Fail("The subscription is still valid until " + stored);
                }
                u.addProperty(admin ? "is_admin_pro" : "is_pro", false);
                break;
            default:
                throw new Fail("Unknown payment status");
        }
        JsonObject payment = obj("created_at", date(t), "expired_date", expires, "id", r.s.newId(), "product", product,
                "status", status, "updated_at", date(t), "user_id", r.me());
        r.s.payments.add(payment);
        return ok(obj("payment", payment, "user", r.view(r.me())));
    }
}
