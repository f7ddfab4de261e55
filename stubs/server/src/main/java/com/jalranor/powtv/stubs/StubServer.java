/*
 * The stand-in server of the POWTV apps: on one local port, small working replacements of the outside services the
 * apps call, which cannot be reached here.
 *
 *   /supabase/...        Supabase auth and edge functions (SupabaseStub; its licence check always refuses)
 *   /tmdb/3/...          TMDB API v3 (TmdbStub), its images under /tmdb-images/t/p/{size}/{file}
 *   /trakt/...           Trakt API (TraktStub)
 *   /opensubtitles/...   OpenSubtitles REST API (OpenSubtitlesStub)
 *   /dicebear/9.x/{style}/png?seed=...   DiceBear avatars: a picture drawn from the style and the seed
 *   /player_api.php, /xmltv.php, /get.php, /playlist.m3u, /live, /movie, /series, /timeshift
 *                        an Xtream Codes server, its M3U and XMLTV (XtreamStub)
 *   /stub/...            the stand-in's own: pair/approve, update/{platform}/{code}.apk, img/{name}.png, purchase
 *
 * Run: java -cp powtv-stub-server.jar:gson.jar com.jalranor.powtv.stubs.StubServer [port] (default 8089), or
 * mvn -pl stubs/server exec:java. In a test: try (StubServer s = StubServer.start(0)) { s.applySystemProperties(); }
 */
package com.jalranor.powtv.stubs;

import static com.jalranor.powtv.stubs.Call.obj;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer implements AutoCloseable {

    public static final int DEFAULT_PORT = 8089;

    /** The settings of the apps (data/network/ServiceUrls.kt) that point each service at a base URL. */
    public static final String SUPABASE_PROPERTY = "powtv.supabase.url";
    public static final String TMDB_PROPERTY = "powtv.tmdb.url";
    public static final String TMDB_IMAGES_PROPERTY = "powtv.tmdb.images.url";
    public static final String TRAKT_PROPERTY = "powtv.trakt.url";
    public static final String OPENSUBTITLES_PROPERTY = "powtv.opensubtitles.url";
    public static final String DICEBEAR_PROPERTY = "powtv.dicebear.url";

    private final HttpServer server;
    private final ExecutorService pool;
    private final SupabaseStub supabase;
    private final XtreamStub xtream;
    private final TmdbStub tmdb;
    private final TraktStub trakt;
    private final OpenSubtitlesStub openSubtitles;

    private StubServer(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
        Catalogue catalogue = new Catalogue();
        supabase = new SupabaseStub(catalogue);
        xtream = new XtreamStub(catalogue, ZoneId.systemDefault());
        tmdb = new TmdbStub(catalogue);
        trakt = new TraktStub(catalogue);
        openSubtitles = new OpenSubtitlesStub(catalogue);
    }

    /** Starts a server on 127.0.0.1 and this port (0: any free port), with fresh in-memory state. */
    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "powtv-stub");
            t.setDaemon(true);
            return t;
        });
        StubServer stub = new StubServer(http, pool);
        http.setExecutor(pool);
        http.createContext("/", stub::dispatch);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/": also the Xtream server's address (user demo, password demo). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String supabaseUrl() {
        return baseUrl() + "supabase/";
    }

    public String tmdbUrl() {
        return baseUrl() + "tmdb/3/";
    }

    public String tmdbImagesUrl() {
        return baseUrl() + "tmdb-images/";
    }

    public String traktUrl() {
        return baseUrl() + "trakt/";
    }

    public String openSubtitlesUrl() {
        return baseUrl() + "opensubtitles/";
    }

    public String diceBearUrl() {
        return baseUrl() + "dicebear/";
    }

    /** The Xtream M3U playlist of the test account. */
    public String m3uUrl() {
        return baseUrl() + "get.php?username=demo&password=demo&type=m3u_plus&output=ts";
    }

    public String xmltvUrl() {
        return baseUrl() + "xmltv.php?username=demo&password=demo";
    }

    /** Each setting of the apps with the address of this server. */
    public Map<String, String> systemProperties() {
        Map<String, String> p = new LinkedHashMap<>();
        p.put(SUPABASE_PROPERTY, supabaseUrl());
        p.put(TMDB_PROPERTY, tmdbUrl());
        p.put(TMDB_IMAGES_PROPERTY, tmdbImagesUrl());
        p.put(TRAKT_PROPERTY, traktUrl());
        p.put(OPENSUBTITLES_PROPERTY, openSubtitlesUrl());
        p.put(DICEBEAR_PROPERTY, diceBearUrl());
        return p;
    }

    /** Sets {@link #systemProperties()} in this JVM, so the apps' clients built afterwards call this server. */
    public void applySystemProperties() {
        systemProperties().forEach(System::setProperty);
    }

    /** Answers the Xtream server's player_api.php [action] (such as get_series) [millis] late from now on, as a slow panel. */
    public void delayXtream(String action, long millis) {
        xtream.delays.put(action, millis);
    }

    /** Has the Trakt API answer 503 (sign-in aside) while [down], as Trakt overloaded: the app's pushes then fail. */
    public void traktUnavailable(boolean down) {
        trakt.unavailable = down;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    private void dispatch(HttpExchange exchange) {
        String path = exchange.getRequestURI().getRawPath();
        Call call = null;
        try {
            if (path.startsWith("/supabase/")) {
                call = new Call(exchange, "/supabase/");
                supabase.handle(call);
            } else if (path.startsWith("/tmdb/3/")) {
                call = new Call(exchange, "/tmdb/3/");
                tmdb.handle(call);
            } else if (path.startsWith("/tmdb-images/")) {
                call = new Call(exchange, "/tmdb-images/");
                tmdb.image(call);
            } else if (path.startsWith("/trakt/")) {
                call = new Call(exchange, "/trakt/");
                trakt.handle(call);
            } else if (path.startsWith("/opensubtitles/")) {
                call = new Call(exchange, "/opensubtitles/");
                openSubtitles.handle(call);
            } else if (path.startsWith("/dicebear/")) {
                call = new Call(exchange, "/dicebear/");
                if (!call.path.matches("9\\.x/[^/]+/png")) throw new Call.Answer(404, "no such avatar");
                call.media("image/png", Payloads.png(call.segment(1) + ":" + call.param("seed")));
            } else if (path.startsWith("/stub/")) {
                call = new Call(exchange, "/stub/");
                own(call);
            } else {
                call = new Call(exchange, "/");
                if (!XtreamStub.handles(call.segment(0))) throw new Call.Answer(404, obj("error", "not found"));
                xtream.handle(call);
            }
        } catch (Call.Answer a) {
            answer(exchange, call, a.status, a.body);
        } catch (IOException e) {
            exchange.close(); // the client went away
        } catch (RuntimeException e) {
            // What the app sent did not have the expected shape (a field of the wrong type...).
            System.err.println("powtv-stub: " + exchange.getRequestMethod() + " " + path + ": " + e);
            answer(exchange, call, 400, obj("error", "bad request: " + e));
        }
    }

    private static void answer(HttpExchange exchange, Call call, int status, Object body) {
        try {
            Call c = call != null ? call : new Call(exchange, "/");
            if (body instanceof JsonElement) {
                c.json(status, body);
            } else {
                c.text(status, "text/plain; charset=utf-8", String.valueOf(body) + "\n");
            }
        } catch (IOException | RuntimeException e) {
            exchange.close();
        }
    }

    /** The stand-in's own endpoints, for tests and for the links it hands out. */
    private void own(Call call) throws IOException {
        String first = call.segment(0) == null ? "" : call.segment(0);
        switch (first) {
            case "pair" -> {
                if (!"approve".equals(call.segment(1)) || !"POST".equals(call.method)) {
                    throw new Call.Answer(404, obj("error", "POST /stub/pair/approve"));
                }
                supabase.approvePairing(call);
            }
            case "update" -> supabase.updateBuild(call);
            case "img" -> {
                if (call.segments.size() != 2 || !call.segment(1).endsWith(".png")) throw new Call.Answer(404, "no image");
                call.media("image/png", Payloads.png(call.segment(1)));
            }
            case "purchase" -> call.text(200, "text/plain; charset=utf-8",
                "Stand-in licence server: nothing can be bought here; every licence check is refused.\n");
            default -> throw new Call.Answer(404, obj("error", "not found"));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer stub = start(port);
        System.out.println("powtv stub server on " + stub.baseUrl());
        System.out.println("  Xtream: " + stub.baseUrl() + " (user demo, password demo)");
        System.out.println("  M3U:    " + stub.m3uUrl());
        System.out.println("  XMLTV:  " + stub.xmltvUrl());
        StringBuilder props = new StringBuilder();
        stub.systemProperties().forEach((k, v) -> props.append(" -D").append(k).append('=').append(v));
        System.out.println("  apps:  " + props);
        System.out.println("  licence check: always refused (expired, unpaid)");
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
    }
}
