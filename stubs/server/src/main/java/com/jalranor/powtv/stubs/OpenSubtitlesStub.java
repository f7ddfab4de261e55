/*
 * Stands in for the OpenSubtitles REST API v1 (api.opensubtitles.com/api/v1):
 *  - login: a plain stand-in; any non-blank user name and password get a random token it remembers.
 *  - subtitles (search) over the catalogue's subtitles, by TMDB or IMDb id, title words (and year), language, type,
 *    season and episode; download gives a link this server serves (download/{file_id}/{name}), counted against a
 *    daily quota (5 without a token, 20 with one), as the real service does.
 */
package com.jalranor.powtv.stubs;

import static com.jalranor.powtv.stubs.Call.integer;
import static com.jalranor.powtv.stubs.Call.obj;
import static com.jalranor.powtv.stubs.Call.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class OpenSubtitlesStub {

    private static final int ANONYMOUS_QUOTA = 5;
    private static final int USER_QUOTA = 20;

    private final Catalogue catalogue;
    private final Map<String, String> tokens = new HashMap<>(); // token -> user name
    private final Map<String, Integer> downloadsToday = new HashMap<>(); // token or "" -> count
    private final Map<Long, Integer> extraDownloads = new HashMap<>();
    private Instant quotaReset = Instant.now().plus(1, ChronoUnit.DAYS);

    OpenSubtitlesStub(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    synchronized void handle(Call call) throws IOException {
        if (call.segments.size() == 3 && call.segment(0).equals("download")) {
            file(call);
            return;
        }
        // Only the presence of the Api-Key header is checked here, so any value passes, whereas
        // the real API rejects keys it does not know.
        if (call.header("Api-Key") == null) {
            throw new Call.Answer(403, obj("message", "You cannot consume this service", "status", 403));
        }
        switch (call.path) {
            case "api/v1/login" -> login(call);
            case "api/v1/subtitles" -> search(call);
            case "api/v1/download" -> download(call);
            default -> throw new Call.Answer(404, obj("message", "not found", "status", 404));
        }
    }

    private void login(Call call) throws IOException {
        JsonObject body = call.json();
        String user = str(body, "username");
        String password = str(body, "password");
        if (user == null || user.isBlank() || password == null || password.isBlank()) {
            throw new Call.Answer(401, obj("message", "Error, invalid username/password", "status", 401));
        }
        String token = SupabaseStub.token(20);
        tokens.put(token, user.trim());
        // The user block is fixed except for user_id, which comes from the hash of the trimmed
        // name, unlike the real service, which reports the account's own level and limits.
        call.json(200, obj("user", obj("allowed_translations", 1, "allowed_downloads", USER_QUOTA,
            "level", "Sub leecher", "user_id", Math.abs(user.trim().hashCode()), "ext_installed", false, "vip", false),
            "base_url", call.header("Host"), "token", token, "status", 200));
    }

    private int downloadCount(JsonObject s) {
        return integer(s, "download_count") + extraDownloads.getOrDefault(fileId(s), 0);
    }

    private static long fileId(JsonObject s) {
        return Long.parseLong(str(s, "file_id"));
    }

    private void search(Call call) throws IOException {
        String languagesParam = call.param("languages");
        List<String> languages = languagesParam == null ? List.of()
            : Arrays.stream(languagesParam.toLowerCase().split(",")).map(String::trim).toList();
        Integer tmdb = call.intParam("tmdb_id");
        Integer parentTmdb = call.intParam("parent_tmdb_id");
        String imdb = call.param("imdb_id");
        String query = Catalogue.normalize(call.param("query"));
        String type = call.param("type") == null ? "all" : call.param("type");
        Integer season = call.intParam("season_number");
        Integer episode = call.intParam("episode_number");
        JsonArray data = new JsonArray();
        for (JsonObject s : catalogue.subtitles) {
            if (!languages.isEmpty() && !languages.contains(str(s, "language"))) continue;
            if (!type.equals("all") && !type.equals(str(s, "type"))) continue;
            if (tmdb != null && !tmdb.equals(integer(s, "tmdb_id"))) continue;
            if (parentTmdb != null && !parentTmdb.equals(integer(s, "tmdb_id"))) continue;
            if (imdb != null && !imdb.replace("tt", "").equals(String.valueOf(str(s, "imdb_id")).replace("tt", ""))) {
                continue;
            }
            if (season != null && !season.equals(integer(s, "season_number"))) continue;
            if (episode != null && !episode.equals(integer(s, "episode_number"))) continue;
            if (!query.isEmpty()) {
                // A query word is a word of the title, or its year ("The Lighthouse Keeper (2019)").
                String title = " " + Catalogue.normalize(str(s, "title") + " " + Objects.toString(str(s, "year"), "")) + " ";
                boolean all = Arrays.stream(query.split(" ")).allMatch(w -> title.contains(" " + w));
                if (!all) continue;
            }
            data.add(item(s));
        }
        // All matches come back as one page, and no page parameter is read, while the real API
        // splits its results into pages.
        call.json(200, obj("total_pages", 1, "total_count", data.size(), "per_page", 60, "page", 1, "data", data));
    }

    private JsonObject item(JsonObject s) {
        boolean episode = "episode".equals(str(s, "type"));
        JsonObject feature = obj("feature_id", integer(s, "tmdb_id"), "feature_type", episode ? "Episode" : "Movie",
            "year", integer(s, "year"), "title", str(s, "title"), "movie_name", str(s, "title"),
            "imdb_id", str(s, "imdb_id"), "tmdb_id", integer(s, "tmdb_id"),
            "season_number", integer(s, "season_number"), "episode_number", integer(s, "episode_number"),
            "parent_title", episode ? str(s, "title") : null, "parent_tmdb_id", episode ? integer(s, "tmdb_id") : null);
        String fileName = str(s, "file").substring(str(s, "file").lastIndexOf('/') + 1);
        // hd, fps, votes, ratings, upload_date and the trust and machine-translation flags are
        // fixed values in this stub, while the real service reports each subtitle's own.
        JsonObject attributes = obj("subtitle_id", str(s, "subtitle_id"), "language", str(s, "language"),
            "download_count", downloadCount(s), "new_download_count", extraDownloads.getOrDefault(fileId(s), 0),
            "hearing_impaired", Call.bool(s, "hearing_impaired"), "hd", true, "fps", 25.0, "votes", 0, "ratings", 0.0,
            "from_trusted", true, "foreign_parts_only", false, "upload_date", "2024-01-01T00:00:00Z",
            "ai_translated", Call.bool(s, "ai_translated"), "machine_translated", false, "release", str(s, "release"),
            "feature_details", feature,
            "files", List.of(obj("file_id", fileId(s), "cd_number", 1, "file_name", fileName)));
        return obj("id", str(s, "subtitle_id"), "type", "subtitle", "attributes", attributes);
    }

    private void download(Call call) throws IOException {
        String token = call.bearer();
        if (token != null && !tokens.containsKey(token)) {
            throw new Call.Answer(401, obj("message", "invalid token", "status", 401));
        }
        Integer id = integer(call.json(), "file_id");
        JsonObject sub = null;
        for (JsonObject s : catalogue.subtitles) if (id != null && fileId(s) == id) sub = s;
        if (sub == null) throw new Call.Answer(404, obj("message", "Invalid file_id", "status", 404));
        if (Instant.now().isAfter(quotaReset)) {
            downloadsToday.clear();
            quotaReset = Instant.now().plus(1, ChronoUnit.DAYS);
        }
        String who = token == null ? "" : token;
        int quota = token == null ? ANONYMOUS_QUOTA : USER_QUOTA;
        int used = downloadsToday.getOrDefault(who, 0);
        long hours = Math.max(0, ChronoUnit.HOURS.between(Instant.now(), quotaReset));
        if (used >= quota) {
            throw new Call.Answer(406, obj("requests", used, "remaining", 0, "message",
                "You have downloaded your allowed " + quota + " subtitles for 24h.", "reset_time", hours + " hours",
                "reset_time_utc", quotaReset.toString()));
        }
        downloadsToday.put(who, used + 1);
        extraDownloads.merge(fileId(sub), 1, Integer::sum);
        String fileName = str(sub, "file").substring(str(sub, "file").lastIndexOf('/') + 1);
        call.json(200, obj("link", call.origin() + "opensubtitles/download/" + id + "/" + fileName,
            "file_name", fileName, "requests", used + 1, "remaining", quota - used - 1,
            "message", "Your quota will be renewed in " + hours + " hours", "reset_time", hours + " hours",
            "reset_time_utc", quotaReset.toString()));
    }

    /** GET download/{file_id}/{name}: the .srt file of a download link. */
    private void file(Call call) throws IOException {
        for (JsonObject s : catalogue.subtitles) {
            if (str(s, "file_id").equals(call.segment(1)) && str(s, "file").endsWith("/" + call.segment(2))) {
                call.send(200, "application/x-subrip; charset=utf-8", catalogue.resource(str(s, "file")));
                return;
            }
        }
        throw new Call.Answer(404, "no such file");
    }
}
