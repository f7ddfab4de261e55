/*
 * Stands in for an Xtream Codes IPTV server, over the test catalogue: player_api.php (login, categories, streams,
 * VOD and series info), xmltv.php (a guide generated for the day before, the current day and the next from each
 * channel's schedule), the same catalogue as an M3U playlist (get.php, playlist.m3u), and the stream URLs /live,
 * /movie, /series, /timeshift, which serve the small media of Payloads after checking the account and the id.
 */
package com.jalranor.powtv.stubs;

import static com.jalranor.powtv.stubs.Call.arr;
import static com.jalranor.powtv.stubs.Call.dbl;
import static com.jalranor.powtv.stubs.Call.integer;
import static com.jalranor.powtv.stubs.Call.obj;
import static com.jalranor.powtv.stubs.Call.objects;
import static com.jalranor.powtv.stubs.Call.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class XtreamStub {

    private static final DateTimeFormatter XMLTV_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z");
    private static final DateTimeFormatter TIMESHIFT_START = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm");

    private final Catalogue catalogue;
    private final ZoneId zone;
    private final byte[] mp4 = Payloads.mp4();
    private final byte[] ts = Payloads.mpegTs(0);
    private final byte[] mkv = Payloads.matroska();
    /** player_api.php actions answered late (a slow panel): action -> milliseconds, set by {@link StubServer#delayXtream}. */
    final Map<String, Long> delays = new ConcurrentHashMap<>();

    XtreamStub(Catalogue catalogue, ZoneId zone) {
        this.catalogue = catalogue;
        this.zone = zone;
    }

    /** True when this stand-in answers the path (the first segment). */
    static boolean handles(String first) {
        return first != null && Arrays.asList("player_api.php", "xmltv.php", "get.php", "playlist.m3u", "live", "movie",
            "series", "timeshift").contains(first);
    }

    void handle(Call call) throws IOException {
        switch (call.segment(0)) {
            case "player_api.php" -> playerApi(call);
            case "xmltv.php" -> xmltv(call);
            case "get.php" -> m3u(call, activeAccount(call.param("username"), call.param("password")));
            case "playlist.m3u" -> m3u(call, catalogue.accounts.get(0));
            default -> stream(call);
        }
    }

    // --- accounts ---

    private JsonObject activeAccount(String username, String password) {
        JsonObject account = catalogue.account(username, password);
        if (account == null) throw new Call.Answer(401, obj("user_info", obj("auth", 0)));
        if (!"Active".equals(str(account, "status"))) {
            throw new Call.Answer(403, obj("user_info", userInfo(account), "error", "account " + str(account, "status")));
        }
        return account;
    }

    private JsonObject userInfo(JsonObject account) {
        long now = Instant.now().getEpochSecond();
        Integer days = integer(account, "expires_in_days");
        long exp = now + (days == null ? 365 : days) * 86_400L;
        // The account's status, trial flag and max_connections come from the catalogue, but
        // active_cons is always "0" and created_at always thirty days back, and no stream request
        // counts or limits connections, whereas an Xtream Codes panel reports the connections in
        // use and refuses those over max_connections.
        return obj("username", str(account, "username"), "password", str(account, "password"),
            "message", "Stand-in Xtream server", "auth", 1, "status", str(account, "status"),
            "exp_date", String.valueOf(exp), "is_trial", Call.bool(account, "is_trial") ? "1" : "0",
            "active_cons", "0", "created_at", String.valueOf(now - 30 * 86_400L),
            "max_connections", String.valueOf(integer(account, "max_connections")),
            "allowed_output_formats", arr(List.of("m3u8", "ts")));
    }

    // --- player_api.php ---

    private void playerApi(Call call) throws IOException {
        String action = call.param("action");
        JsonObject account = catalogue.account(call.param("username"), call.param("password"));
        if (account == null) throw new Call.Answer(401, obj("user_info", obj("auth", 0)));
        // An account that is not active (expired...) is answered its user_info whatever the action, as a panel does.
        if (action == null || !"Active".equals(str(account, "status"))) {
            // server_info takes url and port from the request's Host header (port 80 when it has
            // none), reports https_port and rtmp_port as that same port and server_protocol always
            // as http, where a panel reports the ports and protocol it is set up with.
            String host = call.header("Host") == null ? "127.0.0.1" : call.header("Host");
            String hostName = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
            String port = host.contains(":") ? host.substring(host.lastIndexOf(':') + 1) : "80";
            ZonedDateTime now = ZonedDateTime.now(zone);
            call.json(200, obj("user_info", userInfo(account), "server_info", obj("url", hostName, "port", port,
                "https_port", port, "server_protocol", "http", "rtmp_port", port, "timezone", zone.getId(),
                "timestamp_now", now.toEpochSecond(), "time_now",
                now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))));
            return;
        }
        Long late = delays.get(action);
        if (late != null) {
            try {
                Thread.sleep(late);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String origin = call.origin();
        String category = call.param("category_id");
        switch (action) {
            case "get_live_categories" -> call.json(200, categories(catalogue.liveCategories));
            case "get_vod_categories" -> call.json(200, categories(catalogue.vodCategories));
            case "get_series_categories" -> call.json(200, categories(catalogue.seriesCategories));
            case "get_live_streams" -> call.json(200, liveStreams(origin, category));
            case "get_vod_streams" -> call.json(200, vodStreams(origin, category));
            case "get_series" -> call.json(200, seriesList(origin, category));
            case "get_vod_info" -> call.json(200, vodInfo(origin, call.intParam("vod_id")));
            case "get_series_info" -> call.json(200, seriesInfo(origin, call.intParam("series_id")));
            default -> throw new Call.Answer(400, obj("error", "unknown action " + action, "user",
                str(account, "username")));
        }
    }

    private static JsonArray categories(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list) out.add(obj("category_id", str(c, "id"), "category_name", str(c, "name"), "parent_id", 0));
        return out;
    }

    private static String image(String origin, String kind, Object id) {
        return origin + "stub/img/" + kind + "-" + id + ".png";
    }

    private JsonArray liveStreams(String origin, String category) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonObject ch : catalogue.channels) {
            num++;
            if (category != null && !category.equals(str(ch, "category"))) continue;
            int archive = integer(ch, "archive_days") == null ? 0 : integer(ch, "archive_days");
            out.add(obj("num", num, "name", str(ch, "name"), "stream_type", "live", "stream_id", integer(ch, "id"),
                "stream_icon", image(origin, "channel", integer(ch, "id")), "epg_channel_id", str(ch, "epg_id"),
                "added", str(ch, "added"), "is_adult", "0", "category_id", str(ch, "category"),
                "category_ids", arr(List.of(Integer.parseInt(str(ch, "category")))), "custom_sid", "",
                "tv_archive", archive > 0 ? 1 : 0, "direct_source", "", "tv_archive_duration", archive));
        }
        return out;
    }

    private JsonArray vodStreams(String origin, String category) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonObject m : catalogue.movies) {
            num++;
            if (category != null && !category.equals(str(m, "category"))) continue;
            double rating = dbl(m, "rating", 0);
            out.add(obj("num", num, "name", str(m, "name") + " (" + integer(m, "year") + ")", "title", str(m, "name"),
                "year", String.valueOf(integer(m, "year")), "stream_type", "movie", "stream_id", integer(m, "id"),
                "stream_icon", image(origin, "movie", integer(m, "id")), "rating", String.valueOf(rating),
                "rating_5based", Math.round(rating * 5) / 10.0, "tmdb", String.valueOf(integer(m, "tmdb")),
                "added", str(m, "added"), "is_adult", "0", "category_id", str(m, "category"),
                "category_ids", arr(List.of(Integer.parseInt(str(m, "category")))),
                "container_extension", str(m, "ext"), "custom_sid", "", "direct_source", "",
                "plot", str(m, "plot"), "genre", str(m, "genre"), "cast", str(m, "cast"),
                "director", str(m, "director"), "releaseDate", integer(m, "year") + "-01-01"));
        }
        return out;
    }

    private JsonArray seriesList(String origin, String category) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonObject s : catalogue.series) {
            num++;
            if (category != null && !category.equals(str(s, "category"))) continue;
            out.add(seriesSummary(origin, s, num));
        }
        return out;
    }

    private JsonObject seriesSummary(String origin, JsonObject s, int num) {
        double rating = dbl(s, "rating", 0);
        Integer id = integer(s, "id");
        JsonObject o = obj("num", num, "name", str(s, "name"), "title", str(s, "name"),
            "year", String.valueOf(integer(s, "year")), "stream_type", "series", "series_id", id,
            "cover", image(origin, "series", id), "plot", str(s, "plot"), "cast", str(s, "cast"),
            "director", str(s, "director"), "genre", str(s, "genre"), "releaseDate", integer(s, "year") + "-01-01",
            "release_date", integer(s, "year") + "-01-01", "last_modified", str(s, "last_modified"),
            "rating", String.valueOf(rating), "rating_5based", Math.round(rating * 5) / 10.0,
            "backdrop_path", arr(List.of(image(origin, "backdrop", id))), "youtube_trailer", str(s, "youtube_trailer"),
            "tmdb", String.valueOf(integer(s, "tmdb")), "episode_run_time", "48", "category_id", str(s, "category"),
            "category_ids", arr(List.of(Integer.parseInt(str(s, "category")))));
        if (num <= 0) o.remove("num");
        return o;
    }

    /** Like a real panel, an unknown id gives empty arrays instead of objects. */
    private JsonObject vodInfo(String origin, Integer id) {
        JsonObject m = catalogue.movie(id);
        if (m == null) return obj("info", new JsonArray(), "movie_data", new JsonArray());
        int secs = integer(m, "duration_secs");
        String duration = String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
        JsonObject info = obj("tmdb_id", String.valueOf(integer(m, "tmdb")), "name", str(m, "name"),
            "o_name", str(m, "name"), "cover_big", image(origin, "movie", id), "movie_image", image(origin, "movie", id),
            "releasedate", integer(m, "year") + "-01-01", "youtube_trailer", str(m, "youtube_trailer"),
            "director", str(m, "director"), "actors", str(m, "cast"), "cast", str(m, "cast"),
            "description", str(m, "plot"), "plot", str(m, "plot"), "genre", str(m, "genre"),
            "backdrop_path", arr(List.of(image(origin, "backdrop", id))), "duration_secs", secs,
            "duration", duration, "rating", String.valueOf(dbl(m, "rating", 0)));
        JsonObject data = obj("stream_id", id, "name", str(m, "name"), "added", str(m, "added"),
            "category_id", str(m, "category"), "container_extension", str(m, "ext"), "custom_sid", "",
            "direct_source", "");
        return obj("info", info, "movie_data", data);
    }

    private JsonObject seriesInfo(String origin, Integer id) {
        JsonObject s = catalogue.seriesById(id);
        if (s == null) return obj("seasons", new JsonArray(), "info", new JsonArray(), "episodes", new JsonArray());
        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        for (JsonObject season : objects(s, "seasons")) {
            int n = integer(season, "number");
            List<JsonObject> eps = objects(season, "episodes");
            seasons.add(obj("season_number", n, "name", "Season " + n, "episode_count", eps.size(),
                "air_date", str(season, "air_date"), "cover", image(origin, "season", id + "-" + n),
                "cover_big", image(origin, "season", id + "-" + n)));
            JsonArray list = new JsonArray();
            for (JsonObject ep : eps) {
                int secs = integer(ep, "duration_secs");
                list.add(obj("id", String.valueOf(integer(ep, "id")), "episode_num", integer(ep, "num"),
                    "title", str(s, "name") + " - S" + pad(n) + "E" + pad(integer(ep, "num")) + " - " + str(ep, "title"),
                    "container_extension", str(ep, "ext"), "season", n, "added", str(s, "last_modified"),
                    "custom_sid", "", "direct_source", "",
                    "info", obj("tmdb_id", integer(ep, "tmdb"), "movie_image", image(origin, "episode", integer(ep, "id")),
                        "plot", str(ep, "plot"), "duration_secs", secs,
                        "duration", String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60),
                        "rating", String.valueOf(dbl(s, "rating", 0)), "season", n, "name", str(ep, "title"))));
            }
            episodes.add(String.valueOf(n), list);
        }
        JsonObject info = seriesSummary(origin, s, 0);
        return obj("seasons", seasons, "info", info, "episodes", episodes);
    }

    private static String pad(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    // --- xmltv.php ---

    private void xmltv(Call call) throws IOException {
        activeAccount(call.param("username"), call.param("password"));
        call.text(200, "application/xml; charset=utf-8", guide(call.origin(), LocalDate.now(zone)));
    }

    /** The guide of the day before, of [day] and of the day after: each channel's schedule repeated from midnight until a day is covered. */
    String guide(String origin, LocalDate day) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<tv generator-info-name=\"powtv-stub-server\">\n");
        for (JsonObject ch : catalogue.channels) {
            sb.append("  <channel id=\"").append(xml(str(ch, "epg_id"))).append("\">\n");
            sb.append("    <display-name>").append(xml(str(ch, "name"))).append("</display-name>\n");
            sb.append("    <icon src=\"").append(xml(image(origin, "channel", integer(ch, "id")))).append("\"/>\n");
            sb.append("  </channel>\n");
        }
        for (JsonObject ch : catalogue.channels) {
            for (Programme p : java.util.stream.Stream.of(day.minusDays(1), day, day.plusDays(1)).flatMap(d -> schedule(ch, d).stream()).toList()) {
                sb.append("  <programme start=\"").append(p.start.format(XMLTV_TIME)).append("\" stop=\"")
                    .append(p.stop.format(XMLTV_TIME)).append("\" channel=\"").append(xml(str(ch, "epg_id")))
                    .append("\">\n");
                sb.append("    <title lang=\"").append(p.lang).append("\">").append(xml(p.title)).append("</title>\n");
                if (p.desc != null) {
                    sb.append("    <desc lang=\"").append(p.lang).append("\">").append(xml(p.desc)).append("</desc>\n");
                }
                if (p.category != null) {
                    sb.append("    <category lang=\"").append(p.lang).append("\">").append(xml(p.category))
                        .append("</category>\n");
                }
                sb.append("  </programme>\n");
            }
        }
        return sb.append("</tv>\n").toString();
    }

    record Programme(ZonedDateTime start, ZonedDateTime stop, String title, String desc, String category, String lang) {}

    List<Programme> schedule(JsonObject channel, LocalDate day) {
        List<Programme> out = new ArrayList<>();
        List<JsonObject> slots = objects(channel, "schedule");
        if (slots.isEmpty()) return out;
        String lang = str(channel, "name").startsWith("FR") ? "fr" : "en";
        ZonedDateTime t = day.atStartOfDay(zone);
        ZonedDateTime end = day.plusDays(1).atStartOfDay(zone);
        for (int i = 0; t.isBefore(end); i++) {
            JsonObject slot = slots.get(i % slots.size());
            ZonedDateTime stop = t.plusMinutes(integer(slot, "minutes"));
            out.add(new Programme(t, stop, str(slot, "title"), str(slot, "desc"), str(slot, "category"), lang));
            t = stop;
        }
        return out;
    }

    private static String xml(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // --- M3U ---

    private void m3u(Call call, JsonObject account) throws IOException {
        String origin = call.origin();
        String u = str(account, "username");
        String p = str(account, "password");
        String output = "m3u8".equals(call.param("output")) || "hls".equals(call.param("output")) ? "m3u8" : "ts";
        boolean plus = !"m3u".equals(call.param("type"));
        StringBuilder sb = new StringBuilder("#EXTM3U url-tvg=\"" + origin + "xmltv.php?username=" + enc(u)
            + "&password=" + enc(p) + "\"\n");
        for (JsonObject ch : catalogue.channels) {
            String group = categoryName(catalogue.liveCategories, str(ch, "category"));
            entry(sb, plus, str(ch, "epg_id"), str(ch, "name"), image(origin, "channel", integer(ch, "id")), group,
                null, origin + "live/" + u + "/" + p + "/" + integer(ch, "id") + "." + output);
        }
        for (JsonObject m : catalogue.movies) {
            String group = categoryName(catalogue.vodCategories, str(m, "category"));
            entry(sb, plus, "", str(m, "name") + " (" + integer(m, "year") + ")", image(origin, "movie", integer(m, "id")),
                group, "movie", origin + "movie/" + u + "/" + p + "/" + integer(m, "id") + "." + str(m, "ext"));
        }
        for (JsonObject s : catalogue.series) {
            String group = categoryName(catalogue.seriesCategories, str(s, "category"));
            for (JsonObject season : objects(s, "seasons")) {
                int n = integer(season, "number");
                for (JsonObject ep : objects(season, "episodes")) {
                    entry(sb, plus, "", str(s, "name") + " S" + pad(n) + " E" + pad(integer(ep, "num")),
                        image(origin, "series", integer(s, "id")), group, "series",
                        origin + "series/" + u + "/" + p + "/" + integer(ep, "id") + "." + str(ep, "ext"));
                }
            }
        }
        call.text(200, "audio/x-mpegurl; charset=utf-8", sb.toString());
    }

    private static void entry(StringBuilder sb, boolean plus, String tvgId, String name, String logo, String group,
                              String type, String url) {
        sb.append("#EXTINF:-1");
        if (plus) {
            sb.append(" tvg-id=\"").append(tvgId).append("\" tvg-name=\"").append(name).append("\" tvg-logo=\"")
                .append(logo).append("\" group-title=\"").append(group).append('"');
            if (type != null) sb.append(" tvg-type=\"").append(type).append('"');
        }
        sb.append(',').append(name).append('\n').append(url).append('\n');
    }

    private static String categoryName(List<JsonObject> categories, String id) {
        for (JsonObject c : categories) if (str(c, "id").equals(id)) return str(c, "name");
        return "";
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // --- stream URLs ---

    private void stream(Call call) throws IOException {
        String kind = call.segment(0);
        boolean timeshift = "timeshift".equals(kind);
        int expected = timeshift ? 6 : 4;
        if (call.segments.size() != expected) throw new Call.Answer(404, "not a stream URL");
        activeAccount(call.segment(1), call.segment(2));
        String file = call.segment(expected - 1);
        int dot = file.lastIndexOf('.');
        String ext = dot < 0 ? "" : file.substring(dot + 1).toLowerCase();
        Integer id;
        try {
            id = Integer.parseInt(dot < 0 ? file : file.substring(0, dot));
        } catch (NumberFormatException e) {
            throw new Call.Answer(404, "no such stream: " + file);
        }
        switch (kind) {
            case "live" -> {
                if (catalogue.channel(id) == null) throw new Call.Answer(404, "no such channel: " + id);
                // Every live channel gets the same small payload, whatever its id, rather than
                // that channel's own broadcast as on a panel.
                live(call, file, ext);
            }
            case "timeshift" -> {
                JsonObject ch = catalogue.channel(id);
                if (ch == null) throw new Call.Answer(404, "no such channel: " + id);
                // The minutes and start are only checked against the archive window; the same live
                // payload as /live is then served whatever stretch was asked for, whereas a panel
                // plays back the recorded part of the channel from that start for that many
                // minutes.
                timeshiftWindow(ch, call.segment(3), call.segment(4));
                live(call, file, ext);
            }
            case "movie" -> {
                JsonObject m = catalogue.movie(id);
                if (m == null || !str(m, "ext").equals(ext)) throw new Call.Answer(404, "no such movie: " + file);
                file(call, ext);
            }
            case "series" -> {
                JsonObject[] ep = catalogue.episode(id);
                if (ep == null || !str(ep[2], "ext").equals(ext)) throw new Call.Answer(404, "no such episode: " + file);
                file(call, ext);
            }
            default -> throw new Call.Answer(404, "not a stream URL");
        }
    }

    /** A movie or episode file: Matroska for .mkv, MPEG-TS for .ts, MP4 for anything else. */
    private void file(Call call, String ext) throws IOException {
        switch (ext) {
            case "mkv" -> call.media("video/x-matroska", mkv);
            case "ts" -> call.media("video/mp2t", ts);
            default -> call.media("video/mp4", mp4);
        }
    }

    private void live(Call call, String file, String ext) throws IOException {
        switch (ext) {
            case "ts" -> {
                Integer seq = call.intParam("seq");
                call.media("video/mp2t", seq == null ? ts : Payloads.mpegTs(seq));
            }
            case "m3u8" -> call.text(200, "application/vnd.apple.mpegurl",
                Payloads.hlsLive(file.substring(0, file.length() - 5) + ".ts", System.currentTimeMillis()));
            default -> throw new Call.Answer(404, "live streams are .ts or .m3u8");
        }
    }

    /** A catch-up request must name a channel with an archive, a start within it and in the past, and a duration. */
    private void timeshiftWindow(JsonObject ch, String minutes, String start) {
        Integer days = integer(ch, "archive_days");
        if (days == null || days <= 0) throw new Call.Answer(404, "channel has no archive");
        ZonedDateTime from;
        int duration;
        try {
            from = LocalDateTime.parse(start, TIMESHIFT_START).atZone(zone);
            duration = Integer.parseInt(minutes);
        } catch (DateTimeParseException | NumberFormatException e) {
            throw new Call.Answer(400, "timeshift is /timeshift/user/pass/minutes/yyyy-MM-dd:HH-mm/id.ts");
        }
        ZonedDateTime now = ZonedDateTime.now(zone);
        if (duration <= 0 || from.isAfter(now) || from.isBefore(now.minusDays(days))) {
            throw new Call.Answer(404, "not in the channel's archive");
        }
    }
}
