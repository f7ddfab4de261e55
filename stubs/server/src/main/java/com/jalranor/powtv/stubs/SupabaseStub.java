/*
 * Stands in for the apps' Supabase backend, in memory:
 *  - Auth (auth/v1: signup, token with password or refresh_token, recover, user, logout): a plain stand-in that lets
 *    the code run. Sign-up creates an account that can then sign in; a wrong password is refused; tokens are random
 *    strings it remembers.
 *  - Devices and licence (functions/v1/register-device, check-license): register-device issues a device and its key;
 *    check-license ALWAYS REFUSES: every device's licence is expired and unpaid. Nothing changes that.
 *  - Playlists, profiles, account devices, pairing and the update check (the other functions/v1): they store what the
 *    app sends and return it. Pairing codes are approved through POST /stub/pair/approve (see StubServer).
 */
package com.jalranor.powtv.stubs;

import static com.jalranor.powtv.stubs.Call.obj;
import static com.jalranor.powtv.stubs.Call.required;
import static com.jalranor.powtv.stubs.Call.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class SupabaseStub {

    /** The one licence answer there is: expired, unpaid, nothing unlocked. */
    static final String LICENCE_STATUS = "expired";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final class User {
        final String id = UUID.randomUUID().toString();
        final String email;
        String password;
        final Instant createdAt = Instant.now();

        User(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    private static final class Device {
        final String id = UUID.randomUUID().toString();
        final String mac;
        /** In upper case, as the apps send a key typed back (their key fields upper-case what is typed). */
        final String key = token(16).toUpperCase(Locale.ROOT);
        final Instant registeredAt = Instant.now();
        String accountId;
        Instant linkedAt;

        Device(String mac) {
            this.mac = mac;
        }

        String scope() {
            return "device:" + mac.toLowerCase();
        }

        /** The scopes whose playlists and profiles this device sees: its own, and its account's once linked. */
        Set<String> scopes() {
            Set<String> s = new LinkedHashSet<>();
            s.add(scope());
            if (accountId != null) s.add("account:" + accountId);
            return s;
        }

        /** Where a new item of this device goes: its account when linked (and asked for), else the device. */
        String newScope(boolean accountScope) {
            return accountScope && accountId != null ? "account:" + accountId : scope();
        }
    }

    private static final class Playlist {
        final String id = UUID.randomUUID().toString();
        String scope;
        JsonObject fields; // playlist_name, playlist_type, url, username, password
        String ownerProfileId;
    }

    private static final class Profile {
        String scope;
        JsonObject data; // as the app sent it: id, name, avatar_key, color, pin_hash, position
    }

    private static final class Pairing {
        final String code;
        final String mac;
        final Instant expiresAt = Instant.now().plusSeconds(600);
        String userId;

        Pairing(String code, String mac) {
            this.code = code;
            this.mac = mac;
        }
    }

    private final Catalogue catalogue;
    /**
     * Accounts, tokens, devices, playlists, profiles and pairings live only in these maps for the
     * life of one server, so each start begins empty, whereas Supabase keeps them in its database.
     */
    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new LinkedHashMap<>();
    private final Map<String, String> refreshTokens = new LinkedHashMap<>();
    private final Map<String, Device> devicesByMac = new LinkedHashMap<>();
    private final Map<String, Playlist> playlists = new LinkedHashMap<>();
    private final Map<String, Profile> profiles = new LinkedHashMap<>(); // key: scope + "|" + profile id
    private final Map<String, Pairing> pairings = new LinkedHashMap<>();
    private final List<String> passwordResets = new ArrayList<>();

    SupabaseStub(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    synchronized void handle(Call call) throws IOException {
        String area = call.segment(0) + "/" + call.segment(1);
        String name = call.segment(2);
        if (name == null || call.segments.size() != 3) throw new Call.Answer(404, obj("error", "not found"));
        if (area.equals("auth/v1")) {
            // Only the presence of the apikey header is checked, so any value passes, whereas
            // Supabase Auth refuses a request whose key is not the project's with 401.
            if (call.header("apikey") == null) throw new Call.Answer(401, obj("message", "No API key found in request"));
            auth(call, name);
        } else if (area.equals("functions/v1")) {
            if (!"POST".equals(call.method) && !name.equals("account-devices")) {
                throw new Call.Answer(405, obj("error", "POST expected"));
            }
            function(call, name);
        } else {
            throw new Call.Answer(404, obj("error", "not found"));
        }
    }

    // --- auth/v1 ---

    private void auth(Call call, String name) throws IOException {
        switch (name) {
            case "signup" -> {
                JsonObject body = call.json();
                String email = required(body, "email").toLowerCase();
                String password = required(body, "password");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Call.Answer(400, obj("code", 400, "error_code", "validation_failed",
                        "msg", "Unable to validate email address: invalid format"));
                }
                if (password.length() < 6) {
                    throw new Call.Answer(422, obj("code", 422, "error_code", "weak_password",
                        "msg", "Password should be at least 6 characters."));
                }
                if (usersByEmail.containsKey(email)) {
                    throw new Call.Answer(422, obj("code", 422, "error_code", "user_already_exists",
                        "msg", "User already registered"));
                }
                User user = new User(email, password);
                usersByEmail.put(email, user);
                // Sign-up here answers with a full session at once, whereas Supabase with email
                // confirmation enabled returns the user without a session until the address is
                // confirmed.
                call.json(200, session(user));
            }
            case "token" -> {
                String grant = call.param("grant_type");
                JsonObject body = call.json();
                if ("password".equals(grant)) {
                    User user = usersByEmail.get(required(body, "email").toLowerCase());
                    if (user == null || !user.password.equals(str(body, "password"))) {
                        throw new Call.Answer(400, obj("error", "invalid_grant",
                            "error_description", "Invalid login credentials"));
                    }
                    call.json(200, session(user));
                } else if ("refresh_token".equals(grant)) {
                    String userId = refreshTokens.remove(required(body, "refresh_token"));
                    if (userId == null) {
                        throw new Call.Answer(400, obj("error", "invalid_grant",
                            "error_description", "Invalid Refresh Token: Refresh Token Not Found"));
                    }
                    call.json(200, session(userById(userId)));
                } else {
                    throw new Call.Answer(400, obj("error", "unsupported_grant_type"));
                }
            }
            case "recover" -> {
                // As the real service: the same answer whether the address is known or not.
                passwordResets.add(required(call.json(), "email").toLowerCase());
                call.json(200, new JsonObject());
            }
            case "user" -> call.json(200, userJson(signedIn(call)));
            case "logout" -> {
                String token = call.bearer();
                String userId = token == null ? null : accessTokens.remove(token);
                if (userId == null) throw new Call.Answer(401, obj("message", "invalid JWT"));
                refreshTokens.values().removeIf(userId::equals);
                call.send(204, "application/json", new byte[0]);
            }
            default -> throw new Call.Answer(404, obj("error", "not found"));
        }
    }

    private JsonObject session(User user) {
        // Tokens are random hex strings that only these maps resolve, not the signed JWTs Supabase
        // issues, so a client cannot read claims such as the user id or expiry out of them.
        String access = token(24);
        String refresh = token(12);
        accessTokens.put(access, user.id);
        refreshTokens.put(refresh, user.id);
        // expires_in and expires_at promise 3600 seconds, but nothing here ever expires an access
        // token; it keeps working until logout removes it, whereas a Supabase JWT is refused after
        // its expiry.
        long now = Instant.now().getEpochSecond();
        return obj("access_token", access, "token_type", "bearer", "expires_in", 3600, "expires_at", now + 3600,
            "refresh_token", refresh, "user", userJson(user));
    }

    private static JsonObject userJson(User user) {
        // email_confirmed_at is set to the creation time, so every account counts as confirmed
        // from the start, whereas Supabase with confirmation enabled leaves it empty until the
        // link is followed.
        return obj("id", user.id, "aud", "authenticated", "role", "authenticated", "email", user.email,
            "email_confirmed_at", user.createdAt.toString(), "created_at", user.createdAt.toString());
    }

    private User userById(String id) {
        for (User u : usersByEmail.values()) if (u.id.equals(id)) return u;
        throw new Call.Answer(401, obj("message", "user not found"));
    }

    private User signedIn(Call call) {
        String token = call.bearer();
        String userId = token == null ? null : accessTokens.get(token);
        if (userId == null) throw new Call.Answer(401, obj("message", "invalid JWT", "error", "invalid_token"));
        return userById(userId);
    }

    // --- functions/v1 ---

    private void function(Call call, String name) throws IOException {
        switch (name) {
            case "register-device" -> registerDevice(call);
            case "check-license" -> checkLicense(call);
            case "account-devices" -> accountDevices(call);
            case "link-device" -> linkDevice(call);
            case "pair-start" -> pairStart(call);
            case "pair-status" -> pairStatus(call);
            case "device-playlists" -> {
                Device d = device(call.json());
                call.json(200, obj("device_status", LICENCE_STATUS, "playlists", visiblePlaylists(d)));
            }
            case "add-playlist" -> addPlaylist(call);
            case "update-playlist" -> updatePlaylist(call);
            case "delete-playlist" -> deletePlaylist(call);
            case "assign-playlist-profile" -> assignPlaylistProfile(call);
            case "save-profile" -> saveProfile(call);
            case "delete-profile" -> deleteProfile(call);
            case "claim-profiles" -> claimProfiles(call);
            case "device-profiles" -> deviceProfiles(call);
            case "check-update" -> checkUpdate(call);
            default -> throw new Call.Answer(404, obj("error", "function not found: " + name));
        }
    }

    /** The device a body names by mac_address and device_key: 404 when unknown, 401 when the key is wrong. */
    private Device device(JsonObject body) {
        return device(body, 401);
    }

    /** [device], a wrong key answered with [refused]. */
    private Device device(JsonObject body, int refused) {
        String mac = required(body, "mac_address").toLowerCase();
        Device d = devicesByMac.get(mac);
        if (d == null) throw new Call.Answer(404, obj("error", "device_not_found"));
        if (!d.key.equals(str(body, "device_key"))) throw new Call.Answer(refused, obj("error", "invalid_device_key"));
        return d;
    }

    /** A device as the functions return it; without its key, its status is "unknown", as the apps hold a keyless one. */
    private static JsonObject deviceJson(Device d, boolean withKey) {
        String status = withKey ? LICENCE_STATUS : "unknown";
        return obj("mac_address", d.mac, "device_key", withKey ? d.key : null, "status", status);
    }

    private void registerDevice(Call call) throws IOException {
        String mac = required(call.json(), "mac_address");
        Device existing = devicesByMac.get(mac.toLowerCase());
        if (existing != null) {
            // Known device: its key is not sent again (the app recovers it through the account).
            call.json(200, obj("message", "Device already registered", "device", deviceJson(existing, false),
                "is_new", false));
            return;
        }
        Device d = new Device(mac);
        devicesByMac.put(mac.toLowerCase(), d);
        call.json(200, obj("message", "Device registered", "device", deviceJson(d, true), "is_new", true));
    }

    /**
     * Always the same verdict for a known device: expired, unpaid, a purchase required. No input changes it. A key
     * that isn't the device's is refused with 403, which the apps keep the key on at start and then recover from.
     */
    private void checkLicense(Call call) throws IOException {
        Device d = device(call.json(), 403);
        JsonObject features = obj("live", false, "vod", false, "series", false, "epg", false, "recording", false);
        call.json(200, obj("status", LICENCE_STATUS, "features", features,
            "expire_date", d.registeredAt.toString(), "is_paid", false, "is_trial", false,
            "trial_started_at", d.registeredAt.toString(), "days_remaining", 0, "paid_mode", true, "trial_days", 0,
            "require_purchase", true, "purchase_url", call.origin() + "stub/purchase", "price", null,
            "paid_self", false, "account_paid", false, "license_owner", null,
            "account_linked", d.accountId != null, "account_id", d.accountId));
    }

    private void accountDevices(Call call) throws IOException {
        User user = signedIn(call);
        JsonArray out = new JsonArray();
        for (Device d : devicesByMac.values()) {
            if (!user.id.equals(d.accountId)) continue;
            out.add(obj("device_id", d.id, "linked_at", d.linkedAt.toString(), "devices", deviceJson(d, true)));
        }
        call.json(200, obj("devices", out));
    }

    private void linkDevice(Call call) throws IOException {
        User user = signedIn(call);
        JsonObject body = call.json();
        Device d = device(body);
        if (d.accountId != null && !d.accountId.equals(user.id) && Call.bool(body, "auto")) {
            throw new Call.Answer(409, obj("success", false, "device_id", d.id,
                "error", "device_linked_to_another_account"));
        }
        link(d, user);
        call.json(200, obj("success", true, "device_id", d.id, "error", null));
    }

    private static void link(Device d, User user) {
        if (!user.id.equals(d.accountId)) {
            d.accountId = user.id;
            d.linkedAt = Instant.now();
        }
    }

    private void pairStart(Call call) throws IOException {
        Device d = device(call.json());
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            if (i == 4) code.append('-');
            code.append(CODE_LETTERS.charAt(RANDOM.nextInt(CODE_LETTERS.length())));
        }
        Pairing p = new Pairing(code.toString(), d.mac);
        pairings.put(p.code, p);
        call.json(200, obj("device_code", p.code, "expires_at", p.expiresAt.toString()));
    }

    private void pairStatus(Call call) throws IOException {
        JsonObject body = call.json();
        Device d = device(body);
        Pairing p = pairings.get(required(body, "device_code").toUpperCase());
        if (p == null || !p.mac.equals(d.mac)) throw new Call.Answer(404, obj("status", "invalid", "error", "unknown_code"));
        if (p.userId != null) {
            User user = userById(p.userId);
            pairings.remove(p.code); // a code gives one session
            JsonObject s = session(user);
            call.json(200, obj("status", "approved", "user_id", user.id, "access_token", s.get("access_token"),
                "refresh_token", s.get("refresh_token")));
        } else if (Instant.now().isAfter(p.expiresAt)) {
            pairings.remove(p.code);
            call.json(200, obj("status", "expired"));
        } else {
            call.json(200, obj("status", "pending"));
        }
    }

    /**
     * POST /stub/pair/approve {"device_code", and "email"+"password" or an "Authorization: Bearer" of a signed-in
     * user}: what the account owner does on the website. Links the device to that account.
     */
    synchronized void approvePairing(Call call) throws IOException {
        JsonObject body = call.json();
        User user;
        if (call.bearer() != null) {
            user = signedIn(call);
        } else {
            user = usersByEmail.get(required(body, "email").toLowerCase());
            if (user == null || !user.password.equals(str(body, "password"))) {
                throw new Call.Answer(401, obj("error", "invalid_credentials"));
            }
        }
        Pairing p = pairings.get(required(body, "device_code").toUpperCase());
        if (p == null) throw new Call.Answer(404, obj("error", "unknown_code"));
        if (Instant.now().isAfter(p.expiresAt)) throw new Call.Answer(410, obj("error", "code_expired"));
        p.userId = user.id;
        link(devicesByMac.get(p.mac.toLowerCase()), user);
        call.json(200, obj("approved", true, "user_id", user.id, "mac_address", p.mac));
    }

    // --- playlists ---

    private JsonObject playlistJson(Playlist p) {
        return obj("id", p.id, "playlist_name", str(p.fields, "playlist_name"),
            "playlist_type", str(p.fields, "playlist_type"), "url", str(p.fields, "url"),
            "username", str(p.fields, "username"), "password", str(p.fields, "password"), "is_protected", false,
            "profile_id", p.ownerProfileId);
    }

    private JsonArray visiblePlaylists(Device d) {
        JsonArray out = new JsonArray();
        for (Playlist p : playlists.values()) if (d.scopes().contains(p.scope)) out.add(playlistJson(p));
        return out;
    }

    private Playlist visiblePlaylist(Device d, JsonObject body) {
        Playlist p = playlists.get(required(body, "playlist_id"));
        if (p == null || !d.scopes().contains(p.scope)) throw new Call.Answer(404, obj("error", "playlist_not_found"));
        return p;
    }

    private static JsonObject playlistFields(JsonObject body) {
        String type = required(body, "playlist_type");
        return obj("playlist_name", required(body, "playlist_name"), "playlist_type", type,
            "url", required(body, "url"), "username", str(body, "username"), "password", str(body, "password"));
    }

    private void addPlaylist(Call call) throws IOException {
        JsonObject body = call.json();
        Device d = device(body);
        Playlist p = new Playlist();
        p.scope = d.newScope(true);
        p.fields = playlistFields(body);
        playlists.put(p.id, p);
        call.json(200, obj("playlist", playlistJson(p)));
    }

    private void updatePlaylist(Call call) throws IOException {
        JsonObject body = call.json();
        Playlist p = visiblePlaylist(device(body), body);
        p.fields = playlistFields(body);
        call.json(200, obj("playlist", playlistJson(p)));
    }

    private void deletePlaylist(Call call) throws IOException {
        JsonObject body = call.json();
        Playlist p = visiblePlaylist(device(body), body);
        playlists.remove(p.id);
        call.json(200, obj("deleted", true, "playlist_id", p.id));
    }

    /** assign-playlist-profile sets the playlist's owner profile. */
    private void assignPlaylistProfile(Call call) throws IOException {
        JsonObject body = call.json();
        Playlist p = visiblePlaylist(device(body), body);
        p.ownerProfileId = str(body, "profile_id");
        call.json(200, obj("ok", true, "playlist_id", p.id, "profile_id", p.ownerProfileId));
    }

    // --- profiles ---

    private List<Profile> visibleProfiles(Device d, boolean accountScope) {
        Set<String> scopes = accountScope ? d.scopes() : Set.of(d.scope());
        List<Profile> out = new ArrayList<>();
        for (Profile p : profiles.values()) if (scopes.contains(p.scope)) out.add(p);
        out.sort(Comparator.comparing((Profile p) -> {
            Integer pos = Call.integer(p.data, "position");
            return pos == null ? Integer.MAX_VALUE : pos;
        }));
        return out;
    }

    private static JsonArray profilesJson(List<Profile> list) {
        JsonArray out = new JsonArray();
        for (Profile p : list) out.add(p.data.deepCopy());
        return out;
    }

    private static boolean accountScope(JsonObject body) {
        JsonElement e = body.get("account_scope");
        return e == null || e.isJsonNull() || e.getAsBoolean();
    }

    private void saveProfile(Call call) throws IOException {
        JsonObject body = call.json();
        Device d = device(body);
        JsonObject sent = Call.object(body, "profile");
        if (sent == null) throw new Call.Answer(400, obj("error", "missing profile"));
        String id = required(sent, "id");
        required(sent, "name");
        Profile existing = null;
        for (String scope : d.scopes()) {
            Profile p = profiles.get(scope + "|" + id);
            if (p != null) existing = p;
        }
        Profile p = existing != null ? existing : new Profile();
        if (existing == null) p.scope = d.newScope(accountScope(body));
        p.data = sent.deepCopy();
        profiles.put(p.scope + "|" + id, p);
        call.json(200, obj("profile", p.data));
    }

    private void deleteProfile(Call call) throws IOException {
        JsonObject body = call.json();
        Device d = device(body);
        String id = required(body, "profile_id");
        String scope = null;
        for (String s : d.scopes()) {
            if (profiles.remove(s + "|" + id) != null) scope = s;
        }
        List<String> deleted = new ArrayList<>();
        if (scope != null) {
            for (Playlist p : new ArrayList<>(playlists.values())) {
                if (d.scopes().contains(p.scope) && id.equals(p.ownerProfileId)) {
                    playlists.remove(p.id);
                    deleted.add(p.id);
                }
            }
        }
        call.json(200, obj("deleted_playlist_ids", deleted, "deleted", scope != null,
            "scope", scope == null ? null : scope.substring(0, scope.indexOf(':'))));
    }

    /** Moves this device's own profiles (and playlists) to its account: claimed, or merged into a same-id profile. */
    private void claimProfiles(Call call) throws IOException {
        Device d = device(call.json());
        List<Profile> own = visibleProfiles(d, false);
        if (d.accountId == null) {
            call.json(200, obj("claimed", 0, "merged", 0, "skipped", own.size(), "reason", "device_not_linked",
                "profiles", profilesJson(own)));
            return;
        }
        String account = "account:" + d.accountId;
        int claimed = 0;
        int merged = 0;
        for (Profile p : own) {
            String id = str(p.data, "id");
            profiles.remove(p.scope + "|" + id);
            if (profiles.containsKey(account + "|" + id)) {
                merged++;
            } else {
                p.scope = account;
                profiles.put(account + "|" + id, p);
                claimed++;
            }
        }
        for (Playlist p : playlists.values()) if (p.scope.equals(d.scope())) p.scope = account;
        call.json(200, obj("claimed", claimed, "merged", merged, "skipped", 0, "reason", null,
            "profiles", profilesJson(visibleProfiles(d, true))));
    }

    private void deviceProfiles(Call call) throws IOException {
        JsonObject body = call.json();
        Device d = device(body);
        JsonArray assignments = new JsonArray();
        for (Playlist p : playlists.values()) {
            if (!d.scopes().contains(p.scope)) continue;
            assignments.add(obj("id", p.id, "profile_id", p.ownerProfileId));
        }
        call.json(200, obj("profiles", profilesJson(visibleProfiles(d, accountScope(body))),
            "assignments", assignments));
    }

    // --- check-update ---

    private void checkUpdate(Call call) throws IOException {
        JsonObject body = call.json();
        String platform = required(body, "platform");
        Integer sent = Call.integer(body, "version_code");
        if (sent == null) throw new Call.Answer(400, obj("error", "missing version_code"));
        JsonObject release = catalogue.release(platform);
        if (release == null) throw new Call.Answer(404, obj("error", "unknown_platform"));
        int latest = Call.integer(release, "version_code");
        Integer min = Call.integer(release, "min_supported");
        boolean mustUpdate = min != null && sent < min;
        call.json(200, obj("update_available", sent < latest, "must_update", mustUpdate,
            "latest", obj("version_code", latest, "version_name", str(release, "version_name"),
                "download_url", call.origin() + "stub/update/" + platform + "/" + latest + ".apk",
                "release_notes", str(release, "release_notes"), "is_mandatory", mustUpdate)));
    }

    /** GET /stub/update/{platform}/{code}.apk: the build check-update points at, for its latest version only. */
    void updateBuild(Call call) throws IOException {
        String platform = call.segment(1);
        String file = call.segment(2);
        JsonObject release = platform == null ? null : catalogue.release(platform);
        if (release == null || file == null || !file.equals(Call.integer(release, "version_code") + ".apk")) {
            throw new Call.Answer(404, "no such build");
        }
        call.media("application/vnd.android.package-archive",
            Payloads.updateBuild(platform, Call.integer(release, "version_code"), str(release, "version_name")));
    }
}
