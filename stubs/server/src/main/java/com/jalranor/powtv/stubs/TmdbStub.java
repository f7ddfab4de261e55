/*
 * Stands in for the TMDB API v3 (api.themoviedb.org/3) over the catalogue's TMDB entries: search of movies and series
 * by title and year, trending / popular / now playing / on the air lists, movie and series details, credits, videos,
 * images, translations, similar titles and season details, in the language asked for (en or fr, else English).
 * Image paths it hands out are served by /tmdb-images/t/p/{size}/{file} (small PNGs).
 */
package com.jalranor.powtv.stubs;

import static com.jalranor.powtv.stubs.Call.dbl;
import static com.jalranor.powtv.stubs.Call.integer;
import static com.jalranor.powtv.stubs.Call.obj;
import static com.jalranor.powtv.stubs.Call.objects;
import static com.jalranor.powtv.stubs.Call.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

final class TmdbStub {

    private static final JsonObject NOT_FOUND = obj("success", false, "status_code", 34,
        "status_message", "The resource you requested could not be found.");

    private final Catalogue catalogue;

    TmdbStub(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    void handle(Call call) throws IOException {
        if (!"GET".equals(call.method) && !"HEAD".equals(call.method)) throw new Call.Answer(405, NOT_FOUND);
        // Only the presence of an api_key parameter or an Authorization header is checked, so any
        // value is accepted. TMDB instead rejects a key it does not recognise with this status 7
        // answer.
        if (call.param("api_key") == null && call.header("Authorization") == null) {
            throw new Call.Answer(401, obj("success", false, "status_code", 7,
                "status_message", "Invalid API key: You must be granted a valid key."));
        }
        String lang = language(call.param("language"));
        List<String> s = call.segments;
        String path = call.path;
        switch (path) {
            case "search/movie" -> call.json(200, page(movies(search(call.param("query"), call.intParam("year"),
                "release_date", "titles", "original_title"), lang)));
            case "search/tv" -> call.json(200, page(shows(search(call.param("query"), call.intParam("first_air_date_year"),
                "first_air_date", "names", "original_name"), lang)));
            // Day and week trending return the same list here, ordered by the catalogue's trending
            // rank. TMDB computes the two over different time windows.
            case "trending/movie/week", "trending/movie/day" ->
                call.json(200, page(movieList(lang, m -> true, byTrending())));
            case "movie/popular" -> call.json(200, page(movieList(lang, m -> true, byPopularity())));
            // Every catalogue movie is listed, newest first. TMDB limits now playing to films
            // currently in cinemas and also returns a dates range, which this answer leaves out.
            case "movie/now_playing" -> call.json(200, page(movieList(lang, m -> true,
                Comparator.comparing((JsonObject m) -> str(m, "release_date")).reversed())));
            case "trending/tv/week", "trending/tv/day" -> call.json(200, page(tvList(lang, t -> true, byTrending())));
            case "tv/popular" -> call.json(200, page(tvList(lang, t -> true, byPopularity())));
            // The catalogue's in_production flag decides the list here. TMDB's on-the-air list
            // holds series with an episode airing in the coming week.
            case "tv/on_the_air" -> call.json(200, page(tvList(lang, t -> Call.bool(t, "in_production"), byPopularity())));
            default -> {
                if (s.size() >= 2 && s.get(0).equals("movie")) {
                    movie(call, find(catalogue.tmdbMovies, s.get(1)), s.subList(2, s.size()), lang);
                } else if (s.size() >= 2 && s.get(0).equals("tv")) {
                    tv(call, find(catalogue.tmdbTv, s.get(1)), s.subList(2, s.size()), lang);
                } else {
                    throw new Call.Answer(404, NOT_FOUND);
                }
            }
        }
    }

    /** GET /tmdb-images/t/p/{size}/{file}: the image of any path this stand-in hands out. */
    void image(Call call) throws IOException {
        if (call.segments.size() != 4 || !call.path.startsWith("t/p/") || !call.segment(3).endsWith(".png")) {
            throw new Call.Answer(404, "no such image");
        }
        call.media("image/png", Payloads.png(call.segment(3)));
    }

    private static String language(String tag) {
        if (tag == null || tag.length() < 2) return "en";
        return tag.substring(0, 2).toLowerCase();
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        try {
            JsonObject o = Catalogue.byId(list, "id", Integer.parseInt(id));
            if (o != null) return o;
        } catch (NumberFormatException ignored) {
            // not found
        }
        throw new Call.Answer(404, NOT_FOUND);
    }

    // --- lists ---

    private static Comparator<JsonObject> byTrending() {
        return Comparator.comparing(o -> integer(o, "trending"));
    }

    private static Comparator<JsonObject> byPopularity() {
        return Comparator.comparing((JsonObject o) -> dbl(o, "popularity", 0)).reversed();
    }

    /**
     * There is always a single page holding every result, and any page parameter is ignored. TMDB
     * splits results into pages of 20.
     */
    private static JsonObject page(JsonArray results) {
        return obj("page", 1, "results", results, "total_pages", 1, "total_results", results.size());
    }

    /** Entries whose every query word is in one of their titles (any language), in the year if one is given. */
    private List<JsonObject> search(String query, Integer year, String dateKey, String titlesKey, String originalKey) {
        List<JsonObject> pool = dateKey.equals("release_date") ? catalogue.tmdbMovies : catalogue.tmdbTv;
        String q = Catalogue.normalize(query);
        List<JsonObject> out = new ArrayList<>();
        if (q.isEmpty()) return out;
        for (JsonObject o : pool) {
            if (year != null && !String.valueOf(str(o, dateKey)).startsWith(year + "-")) continue;
            List<String> titles = new ArrayList<>();
            titles.add(Catalogue.normalize(str(o, originalKey)));
            JsonObject t = Call.object(o, titlesKey);
            if (t != null) for (String k : t.keySet()) titles.add(Catalogue.normalize(str(t, k)));
            boolean hit = titles.stream().anyMatch(title -> {
                String padded = " " + title + " ";
                for (String w : q.split(" ")) if (!padded.contains(" " + w)) return false;
                return true;
            });
            if (hit) out.add(o);
        }
        out.sort(byPopularity());
        return out;
    }

    private JsonArray movieList(String lang, Predicate<JsonObject> keep, Comparator<JsonObject> order) {
        List<JsonObject> list = new ArrayList<>(catalogue.tmdbMovies.stream().filter(keep).toList());
        list.sort(order);
        return movies(list, lang);
    }

    private JsonArray tvList(String lang, Predicate<JsonObject> keep, Comparator<JsonObject> order) {
        List<JsonObject> list = new ArrayList<>(catalogue.tmdbTv.stream().filter(keep).toList());
        list.sort(order);
        return shows(list, lang);
    }

    private static String localized(JsonObject o, String key, String lang, String fallbackKey) {
        JsonObject texts = Call.object(o, key);
        String v = str(texts, lang);
        if (v == null) v = str(texts, "en");
        return v == null ? str(o, fallbackKey) : v;
    }

    private static JsonArray genreIds(JsonObject o) {
        JsonElement g = o.get("genres");
        return g != null && g.isJsonArray() ? g.getAsJsonArray().deepCopy() : new JsonArray();
    }

    private JsonArray genres(JsonObject o, String lang) {
        JsonArray out = new JsonArray();
        JsonObject names = Call.object(catalogue.root, "tmdb_genres");
        for (JsonElement id : genreIds(o)) {
            JsonObject n = Call.object(names, id.getAsString());
            out.add(obj("id", id.getAsInt(), "name", str(n, lang) != null ? str(n, lang) : str(n, "en")));
        }
        return out;
    }

    private static JsonArray movies(List<JsonObject> list, String lang) {
        JsonArray out = new JsonArray();
        for (JsonObject m : list) out.add(movieItem(m, lang));
        return out;
    }

    private static JsonArray shows(List<JsonObject> list, String lang) {
        JsonArray out = new JsonArray();
        for (JsonObject t : list) out.add(tvItem(t, lang));
        return out;
    }

    private static JsonObject movieItem(JsonObject m, String lang) {
        int id = integer(m, "id");
        return obj("adult", false, "backdrop_path", "/" + id + "-backdrop.png", "genre_ids", genreIds(m), "id", id,
            "original_language", str(m, "original_language"), "original_title", str(m, "original_title"),
            "overview", localized(m, "overviews", lang, "original_title"), "popularity", dbl(m, "popularity", 0),
            "poster_path", "/" + id + "-poster-" + lang + ".png", "release_date", str(m, "release_date"),
            "title", localized(m, "titles", lang, "original_title"), "video", false,
            "vote_average", dbl(m, "vote_average", 0), "vote_count", integer(m, "vote_count"));
    }

    private static JsonObject tvItem(JsonObject t, String lang) {
        int id = integer(t, "id");
        return obj("adult", false, "backdrop_path", "/" + id + "-backdrop.png", "genre_ids", genreIds(t), "id", id,
            "origin_country", List.of(), "original_language", str(t, "original_language"),
            "original_name", str(t, "original_name"), "overview", localized(t, "overviews", lang, "original_name"),
            "popularity", dbl(t, "popularity", 0), "poster_path", "/" + id + "-poster-" + lang + ".png",
            "first_air_date", str(t, "first_air_date"), "name", localized(t, "names", lang, "original_name"),
            "vote_average", dbl(t, "vote_average", 0), "vote_count", integer(t, "vote_count"));
    }

    // --- one movie or series ---

    private void movie(Call call, JsonObject m, List<String> rest, String lang) throws IOException {
        int id = integer(m, "id");
        String sub = String.join("/", rest);
        switch (sub) {
            case "" -> {
                JsonObject d = movieItem(m, lang);
                d.remove("genre_ids");
                d.add("genres", genres(m, lang));
                d.addProperty("runtime", integer(m, "runtime"));
                // Status, tagline and imdb_id are fixed values ("Released", empty, null) rather
                // than the title's own details as TMDB gives them.
                d.addProperty("status", "Released");
                d.addProperty("tagline", "");
                d.add("imdb_id", null);
                call.json(200, d);
            }
            case "credits" -> call.json(200, credits(m));
            case "similar" -> call.json(200, page(movies(similar(catalogue.tmdbMovies, m), lang)));
            case "videos" -> call.json(200, videos(m, call.param("language")));
            case "images" -> call.json(200, images(m));
            case "translations" -> call.json(200, translations(m, "titles", "title"));
            default -> throw new Call.Answer(404, NOT_FOUND);
        }
    }

    private void tv(Call call, JsonObject t, List<String> rest, String lang) throws IOException {
        String sub = String.join("/", rest);
        if (rest.size() == 2 && rest.get(0).equals("season")) {
            call.json(200, season(t, rest.get(1), lang));
            return;
        }
        switch (sub) {
            case "" -> {
                JsonObject d = tvItem(t, lang);
                d.remove("genre_ids");
                d.add("genres", genres(t, lang));
                JsonArray seasons = new JsonArray();
                int episodes = 0;
                for (JsonObject s : objects(t, "seasons")) {
                    int n = integer(s, "season_number");
                    int count = objects(s, "episodes").size();
                    episodes += count;
                    seasons.add(obj("id", integer(t, "id") * 10 + n, "season_number", n, "episode_count", count,
                        "air_date", str(s, "air_date"), "name", (lang.equals("fr") ? "Saison " : "Season ") + n,
                        "poster_path", "/" + integer(t, "id") + "-season-" + n + ".png"));
                }
                d.add("seasons", seasons);
                d.addProperty("number_of_seasons", seasons.size());
                d.addProperty("number_of_episodes", episodes);
                d.addProperty("in_production", Call.bool(t, "in_production"));
                d.addProperty("status", Call.bool(t, "in_production") ? "Returning Series" : "Ended");
                call.json(200, d);
            }
            case "credits" -> call.json(200, credits(t));
            case "similar" -> call.json(200, page(shows(similar(catalogue.tmdbTv, t), lang)));
            case "videos" -> call.json(200, videos(t, call.param("language")));
            case "images" -> call.json(200, images(t));
            case "translations" -> call.json(200, translations(t, "names", "name"));
            default -> throw new Call.Answer(404, NOT_FOUND);
        }
    }

    private static JsonObject credits(JsonObject o) {
        JsonArray cast = new JsonArray();
        int order = 0;
        for (JsonObject c : objects(o, "cast")) {
            cast.add(obj("id", integer(c, "id"), "name", str(c, "name"), "character", str(c, "character"),
                "profile_path", "/person-" + integer(c, "id") + ".png", "order", order++,
                "known_for_department", "Acting"));
        }
        // The crew list is always empty, unlike TMDB credits, which also list crew members.
        return obj("id", integer(o, "id"), "cast", cast, "crew", new JsonArray());
    }

    /** Titles sharing a genre with this one, most popular first. */
    private static List<JsonObject> similar(List<JsonObject> pool, JsonObject o) {
        Set<JsonElement> genres = Set.copyOf(genreIds(o).asList());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject other : pool) {
            if (other == o) continue;
            if (genreIds(other).asList().stream().anyMatch(genres::contains)) out.add(other);
        }
        out.sort(byPopularity());
        return out;
    }

    /** Videos in the language asked for (all of them when none is given), as TMDB filters them. */
    private static JsonObject videos(JsonObject o, String languageTag) {
        String lang = languageTag == null ? null : language(languageTag);
        JsonArray results = new JsonArray();
        for (JsonObject v : objects(o, "videos")) {
            if (lang != null && !lang.equals(str(v, "iso_639_1"))) continue;
            // Region, size and official are the same fixed values for every video instead of
            // per-video data.
            results.add(obj("iso_639_1", str(v, "iso_639_1"), "iso_3166_1", "US", "name", str(v, "name"),
                "key", str(v, "key"), "site", str(v, "site"), "size", 1080, "type", str(v, "type"), "official", true,
                "id", "v" + str(v, "key")));
        }
        return obj("id", integer(o, "id"), "results", results);
    }

    private static JsonObject images(JsonObject o) {
        int id = integer(o, "id");
        JsonArray logos = new JsonArray();
        for (JsonObject l : objects(o, "logos")) {
            String lang = str(l, "iso_639_1");
            logos.add(obj("aspect_ratio", 3.0, "height", 200, "width", 600, "iso_639_1", lang,
                "file_path", "/" + id + "-logo-" + (lang == null ? "xx" : lang) + ".png",
                "vote_average", dbl(l, "vote_average", 0), "vote_count", 2));
        }
        JsonArray posters = new JsonArray();
        // Exactly one poster and one backdrop are returned, while TMDB lists every image it holds
        // for the title.
        posters.add(obj("aspect_ratio", 0.667, "height", 1500, "width", 1000, "iso_639_1", str(o, "original_language"),
            "file_path", "/" + id + "-poster-" + str(o, "original_language") + ".png", "vote_average", 5.0,
            "vote_count", 3));
        JsonArray backdrops = new JsonArray();
        backdrops.add(obj("aspect_ratio", 1.778, "height", 1080, "width", 1920, "iso_639_1", null,
            "file_path", "/" + id + "-backdrop.png", "vote_average", 5.0, "vote_count", 3));
        return obj("id", id, "backdrops", backdrops, "logos", logos, "posters", posters);
    }

    private static JsonObject translations(JsonObject o, String titlesKey, String field) {
        JsonArray out = new JsonArray();
        JsonObject titles = Call.object(o, titlesKey);
        JsonObject overviews = Call.object(o, "overviews");
        List<String> langs = new ArrayList<>(titles == null ? Set.of() : titles.keySet());
        Collections.sort(langs);
        for (String lang : langs) {
            out.add(obj("iso_3166_1", lang.equals("en") ? "US" : lang.toUpperCase(), "iso_639_1", lang,
                "name", lang.equals("fr") ? "Français" : "English", "english_name", lang.equals("fr") ? "French" : "English",
                "data", obj(field, str(titles, lang), "overview", str(overviews, lang), "homepage", "")));
        }
        return obj("id", integer(o, "id"), "translations", out);
    }

    private JsonObject season(JsonObject t, String number, String lang) {
        int showId = integer(t, "id");
        for (JsonObject s : objects(t, "seasons")) {
            if (!String.valueOf(integer(s, "season_number")).equals(number)) continue;
            int n = integer(s, "season_number");
            JsonArray episodes = new JsonArray();
            for (JsonObject e : objects(s, "episodes")) {
                int epId = integer(e, "id");
                // Every episode gets a runtime of 48 and the show's vote average, where TMDB gives
                // each episode its own values.
                episodes.add(obj("id", epId, "episode_number", integer(e, "episode_number"), "season_number", n,
                    "name", str(e, "name"), "overview", episodePlot(epId), "air_date", str(e, "air_date"),
                    "still_path", "/episode-" + epId + ".png", "vote_average", dbl(t, "vote_average", 0),
                    "runtime", 48, "show_id", showId));
            }
            return obj("_id", "s" + showId + "-" + n, "id", showId * 10 + n, "season_number", n,
                "name", (lang.equals("fr") ? "Saison " : "Season ") + n, "overview", "", "air_date", str(s, "air_date"),
                "poster_path", "/" + showId + "-season-" + n + ".png", "episodes", episodes);
        }
        throw new Call.Answer(404, NOT_FOUND);
    }

    /** The plot the Xtream catalogue gives the episode with this TMDB id, or "". */
    private String episodePlot(int tmdbEpisodeId) {
        for (JsonObject s : catalogue.series) {
            for (JsonObject season : objects(s, "seasons")) {
                for (JsonObject ep : objects(season, "episodes")) {
                    if (Integer.valueOf(tmdbEpisodeId).equals(integer(ep, "tmdb"))) return str(ep, "plot");
                }
            }
        }
        return "";
    }
}
