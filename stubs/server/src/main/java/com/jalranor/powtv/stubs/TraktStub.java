/*
 * Stands in for the Trakt API (api.trakt.tv), in memory, for one user ("powtv-tester"):
 *  - device-code sign-in (oauth/device/code, oauth/device/token, oauth/token refresh): a plain stand-in; a code is
 *    approved at once and can be exchanged once for random tokens it remembers.
 *  - sync (last_activities, watched, watchlist, history, ratings, playback) and scrobble: they store what the app
 *    sends and return it, over the titles of the catalogue's TMDB entries (others are reported not_found).
 *  - search/tmdb, movies|shows/{id} and their stats, users/settings: read from the catalogue and the stored sync.
 */
package com.jalranor.powtv.stubs;

import static com.jalranor.powtv.stubs.Call.integer;
import static com.jalranor.powtv.stubs.Call.obj;
import static com.jalranor.powtv.stubs.Call.objects;
import static com.jalranor.powtv.stubs.Call.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class TraktStub {

    static final String USERNAME = "powtv-tester";
    private static final DateTimeFormatter ISO =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private record DeviceCode(String userCode, Instant expiresAt) {}

    /** One play: a movie (show == null) or an episode of a show. */
    private record Play(long id, JsonObject movie, JsonObject show, int season, int number, Instant at) {}

    private record Listed(long id, JsonObject item, Instant at) {}

    private record Rating(int rating, Instant at) {}

    private record Paused(long id, JsonObject movie, JsonObject show, int season, int number, double progress,
                          Instant at) {}

    private final Catalogue catalogue;
    private final Map<String, DeviceCode> deviceCodes = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private final List<Play> history = new ArrayList<>();
    private final Map<String, Listed> watchlist = new LinkedHashMap<>(); // "movie:tmdb" / "show:tmdb"
    private final Map<String, Rating> ratings = new LinkedHashMap<>(); // same keys
    private final Map<String, Paused> playback = new LinkedHashMap<>(); // "movie:tmdb" / "episode:show:s:n"
    private final Map<String, Instant> activity = new TreeMap<>(); // "movies.watched_at"...
    private long nextId = 1;
    /** Set by {@link StubServer#traktUnavailable}: the API answers 503 (sign-in aside), as Trakt overloaded. */
    volatile boolean unavailable;

    TraktStub(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    synchronized void handle(Call call) throws IOException {
        String p = call.path;
        if (p.startsWith("oauth/")) {
            oauth(call, p.substring(6));
            return;
        }
        if (p.equals("activate")) {
            call.text(200, "text/plain; charset=utf-8", "Stand-in Trakt: every device code is approved at once.\n");
            return;
        }
        if (unavailable) throw new Call.Answer(503, obj("error", "Service Unavailable - server overloaded (try again in 30s)"));
        // Only the presence of trakt-api-key is checked, with any value accepted. Trakt also
        // verifies that the key belongs to a registered app.
        if (call.header("trakt-api-key") == null) throw new Call.Answer(403, obj("error", "missing trakt-api-key"));
        List<String> s = call.segments;
        if (s.size() == 3 && s.get(0).equals("search") && s.get(1).equals("tmdb")) {
            search(call, s.get(2));
        } else if ((s.size() == 2 || s.size() == 3 && s.get(2).equals("stats"))
            && (s.get(0).equals("movies") || s.get(0).equals("shows")) && "GET".equals(call.method)) {
            summary(call, s.get(0).equals("movies"), s.get(1), s.size() == 3);
        } else {
            signedIn(call);
            if (p.equals("users/settings")) {
                // The same fixed user and UTC timezone come back for every token.
                call.json(200, obj("user", obj("username", USERNAME, "name", "POWTV Tester", "private", false,
                    "vip", false, "ids", obj("slug", USERNAME)), "account", obj("timezone", "UTC")));
            } else if (p.startsWith("sync/")) {
                sync(call, p.substring(5));
            } else if (s.size() == 2 && s.get(0).equals("scrobble")) {
                scrobble(call, s.get(1));
            } else {
                throw new Call.Answer(404, obj("error", "not found"));
            }
        }
    }

    private static String iso(Instant t) {
        return ISO.format(t);
    }

    private void signedIn(Call call) {
        String token = call.bearer();
        if (token == null || !accessTokens.contains(token)) throw new Call.Answer(401, obj("error", "invalid_token"));
    }

    // --- sign-in ---

    private void oauth(Call call, String what) throws IOException {
        JsonObject body = call.json();
        switch (what) {
            case "device/code" -> {
                Call.required(body, "client_id");
                String code = SupabaseStub.token(16);
                String userCode = SupabaseStub.token(4).toUpperCase();
                deviceCodes.put(code, new DeviceCode(userCode, Instant.now().plusSeconds(600)));
                call.json(200, obj("device_code", code, "user_code", userCode,
                    "verification_url", call.origin() + "trakt/activate", "expires_in", 600, "interval", 1));
            }
            // Trakt answers 400 while the user has not yet approved the code. Here every code
            // counts as approved, so the first poll with an unexpired, unused code returns tokens
            // straight away.
            case "device/token" -> {
                String code = Call.required(body, "code");
                Call.required(body, "client_id");
                if (usedCodes.contains(code)) throw new Call.Answer(409, obj("error", "code_used"));
                DeviceCode dc = deviceCodes.remove(code);
                if (dc == null) throw new Call.Answer(404, obj("error", "invalid_code"));
                if (Instant.now().isAfter(dc.expiresAt())) throw new Call.Answer(410, obj("error", "code_expired"));
                usedCodes.add(code);
                call.json(200, tokens());
            }
            case "token" -> {
                // Only the refresh_token grant is handled, and client_id, client_secret and
                // redirect_uri go unchecked. Trakt's token endpoint also exchanges authorization
                // codes and validates the client.
                if (!"refresh_token".equals(str(body, "grant_type"))) {
                    throw new Call.Answer(400, obj("error", "unsupported_grant_type"));
                }
                if (!refreshTokens.remove(str(body, "refresh_token"))) {
                    throw new Call.Answer(401, obj("error", "invalid_grant",
                        "error_description", "The provided authorization grant is invalid, expired or revoked."));
                }
                call.json(200, tokens());
            }
            default -> throw new Call.Answer(404, obj("error", "not found"));
        }
    }

    private JsonObject tokens() {
        String access = SupabaseStub.token(24);
        String refresh = SupabaseStub.token(24);
        accessTokens.add(access);
        refreshTokens.add(refresh);
        return obj("access_token", access, "token_type", "bearer", "expires_in", 7_776_000, "refresh_token", refresh,
            "scope", "public", "created_at", Instant.now().getEpochSecond());
    }

    // --- catalogue titles ---

    private static JsonObject ref(JsonObject entry, boolean movie) {
        int tmdb = integer(entry, "id");
        String title = movie ? titleOf(entry, "titles", "original_title") : titleOf(entry, "names", "original_name");
        String date = str(entry, movie ? "release_date" : "first_air_date");
        Integer year = date == null ? null : Integer.valueOf(date.substring(0, 4));
        // The trakt id is the TMDB id here and the IMDb and TVDB ids are null, whereas real Trakt
        // titles carry Trakt's own ids.
        return obj("title", title, "year", year, "ids", obj("trakt", tmdb, "slug", Catalogue.slug(title, year),
            "tmdb", tmdb, "imdb", null, "tvdb", null));
    }

    private static String titleOf(JsonObject entry, String key, String fallback) {
        String t = str(Call.object(entry, key), "en");
        return t == null ? str(entry, fallback) : t;
    }

    /** A catalogue movie or show named by {"ids": {tmdb | trakt | slug}}, or null. */
    private JsonObject find(JsonObject sent, boolean movie) {
        JsonObject ids = Call.object(sent, "ids");
        if (ids == null) return null;
        for (JsonObject e : movie ? catalogue.tmdbMovies : catalogue.tmdbTv) {
            JsonObject r = ref(e, movie);
            JsonObject rid = Call.object(r, "ids");
            Integer tmdb = integer(ids, "tmdb");
            Integer trakt = integer(ids, "trakt");
            String slug = str(ids, "slug");
            if (tmdb != null && tmdb.equals(integer(rid, "tmdb")) || trakt != null && trakt.equals(integer(rid, "trakt"))
                || slug != null && slug.equals(str(rid, "slug"))) {
                return e;
            }
        }
        return null;
    }

    private JsonObject findByIdOrSlug(String idOrSlug, boolean movie) {
        JsonObject ids = idOrSlug.matches("\\d+") ? obj("trakt", Integer.parseInt(idOrSlug)) : obj("slug", idOrSlug);
        return find(obj("ids", ids), movie);
    }

    private static List<JsonObject> episodes(JsonObject show) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject season : objects(show, "seasons")) {
            for (JsonObject ep : objects(season, "episodes")) {
                out.add(obj("season", integer(season, "season_number"), "number", integer(ep, "episode_number"),
                    "title", str(ep, "name"), "ids", obj("trakt", integer(ep, "id"), "tmdb", integer(ep, "id"))));
            }
        }
        return out;
    }

    private JsonObject episodeOf(JsonObject show, int season, int number) {
        for (JsonObject ep : episodes(show)) {
            if (integer(ep, "season") == season && integer(ep, "number") == number) return ep;
        }
        return null;
    }

    // --- search and summaries ---

    private void search(Call call, String tmdbId) throws IOException {
        String type = call.param("type");
        JsonArray out = new JsonArray();
        for (boolean movie : new boolean[] {true, false}) {
            if (type != null && !type.equals(movie ? "movie" : "show")) continue;
            JsonObject e = find(obj("ids", obj("tmdb", Integer.parseInt(tmdbId))), movie);
            if (e != null) out.add(obj("type", movie ? "movie" : "show", "score", 1000, movie ? "movie" : "show", ref(e, movie)));
        }
        call.json(200, out);
    }

    private void summary(Call call, boolean movie, String idOrSlug, boolean stats) throws IOException {
        JsonObject e = findByIdOrSlug(idOrSlug, movie);
        if (e == null) throw new Call.Answer(404, obj("error", "not found"));
        int tmdb = integer(e, "id");
        Rating mine = ratings.get((movie ? "movie:" : "show:") + tmdb);
        int votes = integer(e, "vote_count") + (mine == null ? 0 : 1);
        // The rating blends the TMDB vote average and count with this user's own rating, instead
        // of a Trakt community rating.
        double rating = Call.dbl(e, "vote_average", 0) * integer(e, "vote_count");
        rating = (rating + (mine == null ? 0 : mine.rating())) / Math.max(1, votes);
        if (stats) {
            long plays = history.stream().filter(p -> movie ? p.movie() == e : p.show() == e).count();
            // Watchers and plays come only from this single user's history, and collectors,
            // comments, lists, favorited and recommended are always 0.
            call.json(200, obj("watchers", plays > 0 ? 1 : 0, "plays", plays, "collectors", 0, "comments", 0,
                "lists", 0, "votes", votes, "favorited", 0, "recommended", 0));
            return;
        }
        JsonObject s = ref(e, movie);
        s.addProperty("overview", str(Call.object(e, "overviews"), "en"));
        s.addProperty("rating", Math.round(rating * 1000) / 1000.0);
        s.addProperty("votes", votes);
        s.addProperty("language", str(e, "original_language"));
        call.json(200, s);
    }

    // --- sync ---

    private void touch(String... keys) {
        Instant now = Instant.now();
        for (String k : keys) activity.put(k, now);
        activity.put("all", now);
    }

    private String activityAt(String key) {
        Instant t = activity.get(key);
        return iso(t == null ? Instant.EPOCH : t);
    }

    private void sync(Call call, String what) throws IOException {
        List<String> parts = List.of(what.split("/"));
        String head = parts.get(0);
        boolean post = "POST".equals(call.method);
        boolean remove = parts.size() == 2 && parts.get(1).equals("remove");
        if (what.equals("last_activities")) {
            // Only the movie, episode and show timestamps that this stub records are reported.
            // Trakt's last_activities also covers others, such as collections, comments and lists.
            call.json(200, obj("all", activityAt("all"),
                "movies", obj("watched_at", activityAt("movies.watched_at"), "rated_at", activityAt("movies.rated_at"),
                    "watchlisted_at", activityAt("movies.watchlisted_at"), "paused_at", activityAt("movies.paused_at")),
                "episodes", obj("watched_at", activityAt("episodes.watched_at"),
                    "rated_at", activityAt("episodes.rated_at"), "paused_at", activityAt("episodes.paused_at")),
                "shows", obj("rated_at", activityAt("shows.rated_at"),
                    "watchlisted_at", activityAt("shows.watchlisted_at"))));
        } else if (!post && parts.size() == 2) {
            String type = parts.get(1);
            switch (head) {
                case "watched" -> call.json(200, watched(type));
                case "watchlist" -> call.json(200, watchlistOf(type));
                case "ratings" -> call.json(200, ratingsOf(type));
                case "playback" -> call.json(200, playbackOf(type));
                default -> throw new Call.Answer(404, obj("error", "not found"));
            }
        } else if (post && (parts.size() == 1 || remove)) {
            JsonObject body = call.json();
            switch (head) {
                case "history" -> call.json(remove ? 200 : 201, remove ? removeHistory(body) : addHistory(body));
                case "watchlist" -> call.json(remove ? 200 : 201, listChange(body, remove));
                case "ratings" -> call.json(remove ? 200 : 201, rate(body, remove));
                default -> throw new Call.Answer(404, obj("error", "not found"));
            }
        } else {
            throw new Call.Answer(404, obj("error", "not found"));
        }
    }

    private static JsonObject counts(int movies, int shows, int seasons, int episodes) {
        return obj("movies", movies, "shows", shows, "seasons", seasons, "episodes", episodes);
    }

    private static JsonObject notFound(JsonArray movies, JsonArray shows, JsonArray episodes) {
        return obj("movies", movies, "shows", shows, "seasons", new JsonArray(), "episodes", episodes);
    }

    /** The episodes a history body names: whole shows, shows with seasons/episodes, or episodes by their own ids. */
    private List<Object[]> episodesOf(JsonObject body, JsonArray missingShows, JsonArray missingEpisodes) {
        List<Object[]> out = new ArrayList<>();
        for (JsonObject sent : objects(body, "shows")) {
            JsonObject show = find(sent, false);
            if (show == null) {
                missingShows.add(sent);
                continue;
            }
            List<JsonObject> seasons = objects(sent, "seasons");
            for (JsonObject ep : episodes(show)) {
                boolean wanted = seasons.isEmpty();
                for (JsonObject season : seasons) {
                    if (!integer(season, "number").equals(integer(ep, "season"))) continue;
                    List<JsonObject> eps = objects(season, "episodes");
                    wanted |= eps.isEmpty() || eps.stream().anyMatch(e -> integer(e, "number").equals(integer(ep, "number")));
                }
                if (wanted) out.add(new Object[] {show, integer(ep, "season"), integer(ep, "number"), sent});
            }
        }
        for (JsonObject sent : objects(body, "episodes")) {
            // Episodes sent on their own are matched by their tmdb id alone, while Trakt also
            // accepts its other id kinds here.
            JsonObject[] found = catalogue.tmdbEpisode(integer(Call.object(sent, "ids"), "tmdb"));
            if (found == null) {
                missingEpisodes.add(sent);
                continue;
            }
            out.add(new Object[] {found[0], integer(found[1], "season_number"), integer(found[2], "episode_number"), sent});
        }
        return out;
    }

    private static Instant watchedAt(JsonObject sent) {
        String at = str(sent, "watched_at");
        try {
            return at == null ? Instant.now() : Instant.parse(at);
        } catch (RuntimeException e) {
            return Instant.now();
        }
    }

    private JsonObject addHistory(JsonObject body) {
        JsonArray missingMovies = new JsonArray();
        JsonArray missingShows = new JsonArray();
        JsonArray missingEpisodes = new JsonArray();
        int movies = 0;
        for (JsonObject sent : objects(body, "movies")) {
            JsonObject m = find(sent, true);
            if (m == null) {
                missingMovies.add(sent);
                continue;
            }
            history.add(new Play(nextId++, m, null, 0, 0, watchedAt(sent)));
            playback.remove("movie:" + integer(m, "id"));
            movies++;
        }
        List<Object[]> eps = episodesOf(body, missingShows, missingEpisodes);
        for (Object[] e : eps) {
            JsonObject show = (JsonObject) e[0];
            history.add(new Play(nextId++, null, show, (int) e[1], (int) e[2], watchedAt((JsonObject) e[3])));
            playback.remove("episode:" + integer(show, "id") + ":" + e[1] + ":" + e[2]);
        }
        if (movies > 0) touch("movies.watched_at");
        if (!eps.isEmpty()) touch("episodes.watched_at");
        return obj("added", obj("movies", movies, "episodes", eps.size()),
            "not_found", notFound(missingMovies, missingShows, missingEpisodes));
    }

    /**
     * Entries are matched only by movie, show and episode. Trakt's history removal also accepts
     * history ids in an ids array.
     */
    private JsonObject removeHistory(JsonObject body) {
        JsonArray missingMovies = new JsonArray();
        JsonArray missingShows = new JsonArray();
        JsonArray missingEpisodes = new JsonArray();
        int movies = 0;
        for (JsonObject sent : objects(body, "movies")) {
            JsonObject m = find(sent, true);
            if (m == null) {
                missingMovies.add(sent);
                continue;
            }
            int before = history.size();
            history.removeIf(p -> p.movie() == m);
            movies += before - history.size();
        }
        int episodes = 0;
        for (Object[] e : episodesOf(body, missingShows, missingEpisodes)) {
            int before = history.size();
            history.removeIf(p -> p.show() == e[0] && p.season() == (int) e[1] && p.number() == (int) e[2]);
            episodes += before - history.size();
        }
        if (movies > 0) touch("movies.watched_at");
        if (episodes > 0) touch("episodes.watched_at");
        return obj("deleted", obj("movies", movies, "episodes", episodes),
            "not_found", notFound(missingMovies, missingShows, missingEpisodes));
    }

    private JsonArray watched(String type) {
        boolean movies = type.equals("movies");
        if (!movies && !type.equals("shows")) throw new Call.Answer(404, obj("error", "not found"));
        Map<JsonObject, List<Play>> byTitle = new LinkedHashMap<>();
        for (Play p : history) {
            JsonObject title = movies ? p.movie() : p.show();
            if (title != null) byTitle.computeIfAbsent(title, k -> new ArrayList<>()).add(p);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<JsonObject, List<Play>> e : byTitle.entrySet()) {
            List<Play> plays = e.getValue();
            Instant last = plays.stream().map(Play::at).max(Instant::compareTo).orElseThrow();
            JsonObject item = obj("plays", plays.size(), "last_watched_at", iso(last), "last_updated_at", iso(last),
                movies ? "movie" : "show", ref(e.getKey(), movies));
            if (!movies) {
                Map<Integer, Map<Integer, List<Play>>> seasons = new TreeMap<>();
                for (Play p : plays) {
                    seasons.computeIfAbsent(p.season(), k -> new TreeMap<>())
                        .computeIfAbsent(p.number(), k -> new ArrayList<>()).add(p);
                }
                JsonArray seasonsJson = new JsonArray();
                for (Map.Entry<Integer, Map<Integer, List<Play>>> s : seasons.entrySet()) {
                    JsonArray eps = new JsonArray();
                    for (Map.Entry<Integer, List<Play>> ep : s.getValue().entrySet()) {
                        Instant at = ep.getValue().stream().map(Play::at).max(Instant::compareTo).orElseThrow();
                        eps.add(obj("number", ep.getKey(), "plays", ep.getValue().size(), "last_watched_at", iso(at)));
                    }
                    seasonsJson.add(obj("number", s.getKey(), "episodes", eps));
                }
                item.add("seasons", seasonsJson);
            }
            out.add(item);
        }
        return out;
    }

    private JsonObject listChange(JsonObject body, boolean remove) {
        JsonArray missingMovies = new JsonArray();
        JsonArray missingShows = new JsonArray();
        int[] changed = new int[2];
        int[] existing = new int[2];
        for (int k = 0; k < 2; k++) {
            boolean movie = k == 0;
            for (JsonObject sent : objects(body, movie ? "movies" : "shows")) {
                JsonObject e = find(sent, movie);
                if (e == null) {
                    (movie ? missingMovies : missingShows).add(sent);
                    continue;
                }
                String key = (movie ? "movie:" : "show:") + integer(e, "id");
                if (remove) {
                    if (watchlist.remove(key) != null) changed[k]++;
                } else if (watchlist.containsKey(key)) {
                    existing[k]++;
                } else {
                    watchlist.put(key, new Listed(nextId++, e, Instant.now()));
                    changed[k]++;
                }
            }
        }
        if (changed[0] > 0) touch("movies.watchlisted_at");
        if (changed[1] > 0) touch("shows.watchlisted_at");
        JsonObject nf = notFound(missingMovies, missingShows, new JsonArray());
        if (remove) return obj("deleted", counts(changed[0], changed[1], 0, 0), "not_found", nf);
        return obj("added", counts(changed[0], changed[1], 0, 0), "existing", counts(existing[0], existing[1], 0, 0),
            "not_found", nf, "list", obj("updated_at", iso(Instant.now()), "item_count", watchlist.size()));
    }

    private JsonArray watchlistOf(String type) {
        boolean movies = type.equals("movies");
        JsonArray out = new JsonArray();
        int rank = 1;
        for (Map.Entry<String, Listed> e : watchlist.entrySet()) {
            if (!e.getKey().startsWith(movies ? "movie:" : "show:")) continue;
            Listed l = e.getValue();
            out.add(obj("rank", rank++, "id", l.id(), "listed_at", iso(l.at()), "notes", null,
                "type", movies ? "movie" : "show", movies ? "movie" : "show", ref(l.item(), movies)));
        }
        return out;
    }

    private JsonObject rate(JsonObject body, boolean remove) {
        JsonArray missingMovies = new JsonArray();
        JsonArray missingShows = new JsonArray();
        int[] changed = new int[2];
        for (int k = 0; k < 2; k++) {
            boolean movie = k == 0;
            for (JsonObject sent : objects(body, movie ? "movies" : "shows")) {
                JsonObject e = find(sent, movie);
                Integer r = integer(sent, "rating");
                if (e == null || !remove && (r == null || r < 1 || r > 10)) {
                    (movie ? missingMovies : missingShows).add(sent);
                    continue;
                }
                String key = (movie ? "movie:" : "show:") + integer(e, "id");
                if (remove) {
                    if (ratings.remove(key) != null) changed[k]++;
                } else {
                    ratings.put(key, new Rating(r, Instant.now()));
                    changed[k]++;
                }
            }
        }
        if (changed[0] > 0) touch("movies.rated_at");
        if (changed[1] > 0) touch("shows.rated_at");
        return obj(remove ? "deleted" : "added", counts(changed[0], changed[1], 0, 0),
            "not_found", notFound(missingMovies, missingShows, new JsonArray()));
    }

    private JsonArray ratingsOf(String type) {
        boolean movies = type.equals("movies");
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Rating> e : ratings.entrySet()) {
            if (!e.getKey().startsWith(movies ? "movie:" : "show:")) continue;
            int tmdb = Integer.parseInt(e.getKey().substring(e.getKey().indexOf(':') + 1));
            JsonObject title = movies ? catalogue.tmdbMovie(tmdb) : catalogue.tmdbShow(tmdb);
            out.add(obj("rated_at", iso(e.getValue().at()), "rating", e.getValue().rating(),
                "type", movies ? "movie" : "show", movies ? "movie" : "show", ref(title, movies)));
        }
        return out;
    }

    private JsonArray playbackOf(String type) {
        boolean movies = type.equals("movies");
        if (!movies && !type.equals("episodes")) throw new Call.Answer(404, obj("error", "not found"));
        JsonArray out = new JsonArray();
        for (Paused p : playback.values()) {
            if (movies != (p.movie() != null)) continue;
            JsonObject item = obj("progress", p.progress(), "paused_at", iso(p.at()), "id", p.id(),
                "type", movies ? "movie" : "episode");
            if (movies) {
                item.add("movie", ref(p.movie(), true));
            } else {
                item.add("episode", episodeOf(p.show(), p.season(), p.number()));
                item.add("show", ref(p.show(), false));
            }
            out.add(item);
        }
        return out;
    }

    // --- scrobble ---

    private void scrobble(Call call, String action) throws IOException {
        if (!List.of("start", "pause", "stop").contains(action)) throw new Call.Answer(404, obj("error", "not found"));
        JsonObject body = call.json();
        double progress = Math.max(0, Math.min(100, Call.dbl(body, "progress", 0)));
        JsonObject movie = Call.object(body, "movie") == null ? null : find(Call.object(body, "movie"), true);
        JsonObject show = Call.object(body, "show") == null ? null : find(Call.object(body, "show"), false);
        JsonObject sentEpisode = Call.object(body, "episode");
        JsonObject episode = show == null || sentEpisode == null ? null
            : episodeOf(show, integer(sentEpisode, "season"), integer(sentEpisode, "number"));
        if (movie == null && episode == null) throw new Call.Answer(404, obj("error", "item not found"));
        String key = movie != null ? "movie:" + integer(movie, "id")
            : "episode:" + integer(show, "id") + ":" + integer(episode, "season") + ":" + integer(episode, "number");
        String done = action;
        if (action.equals("start")) {
            playback.remove(key);
        } else if (action.equals("stop") && progress >= 80) {
            history.add(new Play(nextId++, movie, show, movie != null ? 0 : integer(episode, "season"),
                movie != null ? 0 : integer(episode, "number"), Instant.now()));
            playback.remove(key);
            touch(movie != null ? "movies.watched_at" : "episodes.watched_at");
            done = "scrobble";
        } else {
            playback.put(key, new Paused(nextId++, movie, show, movie != null ? 0 : integer(episode, "season"),
                movie != null ? 0 : integer(episode, "number"), progress, Instant.now()));
            touch(movie != null ? "movies.paused_at" : "episodes.paused_at");
            done = "pause";
        }
        JsonObject out = obj("id", nextId++, "action", done, "progress", progress,
            "sharing", obj("twitter", false, "mastodon", false, "tumblr", false));
        if (movie != null) {
            out.add("movie", ref(movie, true));
        } else {
            out.add("episode", episode);
            out.add("show", ref(show, false));
        }
        call.json(201, out);
    }
}
