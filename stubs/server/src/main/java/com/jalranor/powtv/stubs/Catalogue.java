/*
 * The test catalogue the stand-ins serve (resources catalogue.json and subtitles/): Xtream accounts, live channels
 * with their daily schedules, movies and series, the TMDB entries of those titles, subtitles and the latest app
 * releases. Read-only; stands in for the content of the real services.
 */
package com.jalranor.powtv.stubs;

import static com.jalranor.powtv.stubs.Call.integer;
import static com.jalranor.powtv.stubs.Call.objects;
import static com.jalranor.powtv.stubs.Call.str;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

/**
 * The constructor loads catalogue.json from the classpath once and splits its top-level arrays
 * into lists; a missing key gives an empty list, and a missing resource throws
 * UncheckedIOException. Each lookup scans its list in order and returns the first match or null,
 * comparing ids as integers. Episodes are found by walking series, then seasons, then episodes.
 * normalize and slug prepare titles for matching: "Café Noir!" normalizes to "cafe noir", and with
 * the year 2019 it slugs to "cafe-noir-2019".
 */
final class Catalogue {

    final JsonObject root;
    final List<JsonObject> accounts;
    final List<JsonObject> liveCategories;
    final List<JsonObject> vodCategories;
    final List<JsonObject> seriesCategories;
    final List<JsonObject> channels;
    final List<JsonObject> movies;
    final List<JsonObject> series;
    final List<JsonObject> tmdbMovies;
    final List<JsonObject> tmdbTv;
    final List<JsonObject> subtitles;

    Catalogue() {
        try (InputStream in = open("catalogue.json")) {
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        accounts = objects(root, "xtream_accounts");
        liveCategories = objects(root, "live_categories");
        vodCategories = objects(root, "vod_categories");
        seriesCategories = objects(root, "series_categories");
        channels = objects(root, "channels");
        movies = objects(root, "movies");
        series = objects(root, "series");
        tmdbMovies = objects(root, "tmdb_movies");
        tmdbTv = objects(root, "tmdb_tv");
        subtitles = objects(root, "subtitles");
    }

    private static InputStream open(String resource) throws IOException {
        InputStream in = Catalogue.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) throw new IOException("resource not found: " + resource);
        return in;
    }

    byte[] resource(String name) {
        try (InputStream in = open(name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    JsonObject account(String username, String password) {
        if (username == null || password == null) return null;
        for (JsonObject a : accounts) {
            if (username.equals(str(a, "username")) && password.equals(str(a, "password"))) return a;
        }
        return null;
    }

    static JsonObject byId(List<JsonObject> list, String key, Integer id) {
        if (id == null) return null;
        for (JsonObject o : list) if (id.equals(integer(o, key))) return o;
        return null;
    }

    JsonObject channel(Integer id) {
        return byId(channels, "id", id);
    }

    JsonObject movie(Integer id) {
        return byId(movies, "id", id);
    }

    JsonObject seriesById(Integer id) {
        return byId(series, "id", id);
    }

    JsonObject tmdbMovie(Integer id) {
        return byId(tmdbMovies, "id", id);
    }

    JsonObject tmdbShow(Integer id) {
        return byId(tmdbTv, "id", id);
    }

    /** An Xtream episode by its id, as {series, season, episode}, or null. */
    JsonObject[] episode(Integer id) {
        if (id == null) return null;
        for (JsonObject s : series) {
            for (JsonObject season : objects(s, "seasons")) {
                for (JsonObject ep : objects(season, "episodes")) {
                    if (id.equals(integer(ep, "id"))) return new JsonObject[] {s, season, ep};
                }
            }
        }
        return null;
    }

    /** A TMDB episode by its own TMDB id, as {show, season, episode}, or null. */
    JsonObject[] tmdbEpisode(Integer id) {
        if (id == null) return null;
        for (JsonObject show : tmdbTv) {
            for (JsonObject season : objects(show, "seasons")) {
                for (JsonObject ep : objects(season, "episodes")) {
                    if (id.equals(integer(ep, "id"))) return new JsonObject[] {show, season, ep};
                }
            }
        }
        return null;
    }

    JsonObject release(String platform) {
        return Call.object(Call.object(root, "releases"), platform);
    }

    /** Lower case, accents removed, anything but letters and digits made a single space: for title matching. */
    static String normalize(String text) {
        if (text == null) return "";
        String s = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** "the-lighthouse-keeper-2019": the slug of a title and year. */
    static String slug(String title, Integer year) {
        String s = normalize(title).replace(' ', '-');
        return year == null ? s : s + "-" + year;
    }
}
