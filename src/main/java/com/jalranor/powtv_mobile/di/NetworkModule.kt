/*
 * Builds the app's shared networking objects for Hilt's singleton component: two OkHttp clients,
 * one Gson instance and the Retrofit services. The "standard" client adds DNS from ResolveurDns, a
 * disk cache and forced caching of TMDB replies. It feeds a Retrofit.Builder that also carries the
 * custom Gson, and each service provider takes its own builder, sets a base URL and creates its
 * interface. The "media" client shares the DNS resolver and the system trust manager but has no
 * cache and accepts both cleartext and TLS. The Gson instance replaces default parsing for Xtream
 * types whose JSON fields vary in type, using private JsonElement helpers that turn mismatches
 * into null.
 */
package com.jalranor.powtv_mobile.di

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.api.SupabaseService
import com.jalranor.powtv_mobile.data.api.TmdbApiService
import com.jalranor.powtv_mobile.data.api.XtreamApiService
import com.jalranor.powtv_mobile.data.model.StringListDeserializer
import com.jalranor.powtv_mobile.data.model.XtreamEpisode
import com.jalranor.powtv_mobile.data.model.XtreamEpisodeInfo
import com.jalranor.powtv_mobile.data.model.XtreamSeason
import com.jalranor.powtv_mobile.data.model.XtreamSeriesInfo
import com.jalranor.powtv_mobile.data.model.XtreamSeriesInfoResponse
import com.jalranor.powtv_mobile.data.model.XtreamStream
import com.jalranor.powtv_mobile.data.model.XtreamVodInfo
import com.jalranor.powtv_mobile.data.network.ResolveurDns
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.data.subtitle.OpenSubtitlesApiService
import com.jalranor.powtv_mobile.data.trakt.TraktApiService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    // SSL trust manager du système
    private val systemTrustManager: X509TrustManager = run {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the platform's default trust store.
        factory.init(null as KeyStore?)
        // first() throws NoSuchElementException when no X509TrustManager is returned, and then
        // this object cannot be initialized.
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /**
     * Builds a fresh TLS context on each call; with null key managers no client certificate is
     * offered, and server certificates are checked only against systemTrustManager, the same
     * manager the media client hands to OkHttp.
     */
    private fun createSystemSslContext(): SSLContext =
        SSLContext.getInstance("TLS").apply {
            init(null, arrayOf(systemTrustManager), java.security.SecureRandom())
        }

    // Client standard — Supabase, Xtream API, TMDB, OpenSubtitles, Trakt
    @Provides
    @Singleton
    @Named("standard")
    fun provideOkHttpClient(
        @ApplicationContext context: Context,
        resolveurDns: ResolveurDns
    ): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            // Level NONE keeps the interceptor in the chain but logs nothing; raising the level
            // here is enough to log standard-client traffic.
            level = HttpLoggingInterceptor.Level.NONE
        }

        // TMDB's base URL (a setting, see ServiceUrls): its answers get the cache header below.
        val tmdbBaseUrl = ServiceUrls.tmdb

        // The cache holds at most 20 × 1024 × 1024 = 20,971,520 bytes under cacheDir/http_cache.
        // The network interceptor below runs only when a request actually reaches the server, so
        // the headers it rewrites are the ones the cache stores.
        return OkHttpClient.Builder()
            .dns(resolveurDns)
            .addInterceptor(loggingInterceptor)
            .cache(Cache(File(context.cacheDir, "http_cache"), 20L * 1024 * 1024))
            .addNetworkInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // The check is a plain string prefix on the full request URL, so only calls
                    // whose URL begins exactly with ServiceUrls.tmdb are rewritten.
                    val response = chain.proceed(chain.request())
                    val originalRequest = chain.request()
                    if (originalRequest.url.toString().startsWith(tmdbBaseUrl)) {
                        return response.newBuilder()
                            // Let the HTTP cache keep TMDB responses for 6 hours.
                            .header("Cache-Control", "public, max-age=21600")
                            .removeHeader("Pragma")
                            .build()
                    }
                    // Other hosts keep their server-sent headers, and the cache follows those.
                    return response
                }
            })
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    // Client pour les flux média Xtream (DNS custom)
    @Provides
    @Singleton
    @Named("media")
    fun provideMediaOkHttpClient(
        resolveurDns: ResolveurDns
    ): OkHttpClient {
        // If building the system context throws, the platform default context is used; the trust
        // manager passed to OkHttp below stays systemTrustManager either way.
        val sslSocketFactory = try {
            createSystemSslContext().socketFactory
        } catch (e: Exception) {
            android.util.Log.e("NetworkModule", "Failed to create the system SSL context", e)
            SSLContext.getDefault().socketFactory
        }

        return OkHttpClient.Builder()
            .dns(resolveurDns)
            // SSL vérifié par le système
            .sslSocketFactory(sslSocketFactory, systemTrustManager)
            // Accepte HTTP et HTTPS
            .connectionSpecs(listOf(
                ConnectionSpec.MODERN_TLS,
                ConnectionSpec.COMPATIBLE_TLS,
                ConnectionSpec.CLEARTEXT
            ))
            // Suit les redirections HTTP↔HTTPS
            .followRedirects(true)
            .followSslRedirects(true)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Two Gson instances are built: an inner one with only the List<String> adapter, used by the
     * lenient deserializers, and the returned one carrying every Xtream adapter.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson {
        // backdrop_path and the like may come as one string instead of an array of strings.
        val gson = GsonBuilder()
            .registerTypeAdapter(TypeToken.getParameterized(List::class.java, String::class.java).type, StringListDeserializer())
            .create()
        // These fields may come as a JSON array instead of an object; arrays are treated as null.
        val lenientVodInfoDeserializer = JsonDeserializer<XtreamVodInfo?> { json, typeOfT, context ->
            if (json.isJsonArray) null else gson.fromJson(json, typeOfT)
        }
        // Like the VOD deserializer above, this calls the inner gson rather than context, since
        // the outer instance would route the same type back into this deserializer without end;
        // objects parsed this way get the inner List<String> handling.
        val lenientSeriesInfoDeserializer = JsonDeserializer<XtreamSeriesInfo?> { json, typeOfT, context ->
            if (json.isJsonArray) null else gson.fromJson(json, typeOfT)
        }
        // A JSON array here yields null, so the field it fills stays null instead of failing the
        // whole response.
        val lenientEpisodeInfoDeserializer = JsonDeserializer<XtreamEpisodeInfo?> { json, typeOfT, context ->
            if (json.isJsonArray) null else gson.fromJson(json, typeOfT)
        }

        // Numeric fields may arrive as strings ("280") or as nulls.
        // Normalize the stream payload manually so parsing doesn't fail on type mismatches.
        val streamDeserializer = JsonDeserializer<XtreamStream> { json, _, _ ->
            val obj = json.asJsonObject
            // Each field goes through the null-tolerant helpers, so a missing key, JSON null or
            // wrong type gives null; the element itself must be a JSON object, or asJsonObject
            // throws and the parse fails.
            val num = obj.get("num").asIntOrNull()
            // Falls back from name to title, then to the literal "Unknown", so name is never null.
            val name = obj.get("name").asStringOrNull() ?: obj.get("title").asStringOrNull() ?: "Unknown"
            val streamType = obj.get("stream_type").asStringOrNull()
            // The id comes from stream_id, then series_id, then id; e.g. {"series_id":"42"} gives
            // 42 and an object with none of the three gives 0.
            val streamId = obj.get("stream_id").asIntOrNull() ?: obj.get("series_id").asIntOrNull() ?: obj.get("id").asIntOrNull() ?: 0
            val streamIcon = obj.get("stream_icon").asStringOrNull() ?: obj.get("cover").asStringOrNull()
            val added = obj.get("added").asStringOrNull()
            val categoryId = obj.get("category_id").asStringOrNull()
            val tvArchive = obj.get("tv_archive").asIntOrNull()
            val directSource = obj.get("direct_source").asStringOrNull()
            val containerExtension = obj.get("container_extension").asStringOrNull()
            val tvArchiveDuration = obj.get("tv_archive_duration").asIntOrNull()
            val rating = obj.get("rating").asStringOrNull()
            val rating5Based = obj.get("rating_5based").asDoubleOrNull()
            // backdrop_path may be one string or an array; both become a list, e.g. "a.jpg" gives
            // ["a.jpg"].
            val backdropPath = obj.get("backdrop_path").asStringListOrNull()
            val categoryName = obj.get("category_name").asStringOrNull()
            val plot = obj.get("plot").asStringOrNull()
            val cast = obj.get("cast").asStringOrNull()
            val director = obj.get("director").asStringOrNull()
            val genre = obj.get("genre").asStringOrNull()
            // Both spellings are read, and releaseDate wins when both are present.
            val releaseDate = obj.get("releaseDate").asStringOrNull() ?: obj.get("release_date").asStringOrNull()

            XtreamStream(
                num = num,
                name = name,
                streamType = streamType,
                streamId = streamId,
                streamIcon = streamIcon,
                added = added,
                categoryId = categoryId,
                tvArchive = tvArchive,
                directSource = directSource,
                containerExtension = containerExtension,
                tvArchiveDuration = tvArchiveDuration,
                rating = rating,
                rating5Based = rating5Based,
                backdropPath = backdropPath,
                categoryName = categoryName,
                plot = plot,
                cast = cast,
                director = director,
                genre = genre,
                releaseDate = releaseDate
            )
        }

        // setLenient relaxes the JSON reader so it accepts input that strict parsing rejects. The
        // adapters are keyed by exact class, so they also apply to fields of these types inside
        // other models parsed by this instance.
        return GsonBuilder()
            .setLenient()
            .registerTypeAdapter(XtreamVodInfo::class.java, lenientVodInfoDeserializer)
            .registerTypeAdapter(XtreamSeriesInfo::class.java, lenientSeriesInfoDeserializer)
            .registerTypeAdapter(XtreamEpisodeInfo::class.java, lenientEpisodeInfoDeserializer)
            .registerTypeAdapter(XtreamStream::class.java, streamDeserializer)
            .registerTypeAdapter(XtreamSeriesInfoResponse::class.java, XtreamSeriesInfoResponseDeserializer())
            .create()
    }

    /**
     * Returns null for a missing key or JSON null; a number gives its text (280 gives "280"), and
     * any element whose asString throws gives null.
     */
    private fun com.google.gson.JsonElement?.asStringOrNull(): String? =
        if (this == null || isJsonNull) null else runCatching { asString }.getOrNull()

    /**
     * asInt handles numbers and numeric strings like "280"; if it throws, the text goes through
     * toIntOrNull, so "abc" or an object gives null.
     */
    private fun com.google.gson.JsonElement?.asIntOrNull(): Int? =
        if (this == null || isJsonNull) null else runCatching { asInt }.getOrNull()
            ?: asStringOrNull()?.toIntOrNull()

    /**
     * Same order for doubles, so both "4.5" and 4.5 give 4.5.
     */
    private fun com.google.gson.JsonElement?.asDoubleOrNull(): Double? =
        if (this == null || isJsonNull) null else runCatching { asDouble }.getOrNull()
            ?: asStringOrNull()?.toDoubleOrNull()

    /**
     * Examples: ["a.jpg", null, "b.jpg"] gives ["a.jpg", "b.jpg"]; [] and "" both give null;
     * "a.jpg" gives ["a.jpg"].
     */
    private fun com.google.gson.JsonElement?.asStringListOrNull(): List<String>? =
        if (this == null || isJsonNull) null else when {
            isJsonArray -> asJsonArray.mapNotNull { it.asStringOrNull() }.takeIf { it.isNotEmpty() }
            else -> asStringOrNull()?.takeIf { it.isNotBlank() }?.let { listOf(it) }
        }

    /**
     * Parses the series response by hand so each part may be missing or null; info and seasons go
     * through context, so the registered lenient XtreamSeriesInfo adapter applies to info.
     */
    private class XtreamSeriesInfoResponseDeserializer : JsonDeserializer<XtreamSeriesInfoResponse> {
        override fun deserialize(
            json: com.google.gson.JsonElement,
            typeOfT: java.lang.reflect.Type,
            context: JsonDeserializationContext
        ): XtreamSeriesInfoResponse {
            val obj = json.asJsonObject
            val info = obj.get("info")?.takeIf { !it.isJsonNull }
                ?.let { context.deserialize<XtreamSeriesInfo>(it, XtreamSeriesInfo::class.java) }
            val seasons = obj.get("seasons")?.takeIf { !it.isJsonNull }
                ?.let { context.deserialize<List<XtreamSeason>>(it, seasonListType()) }
            // Episodes are parsed after seasons because the array form uses season numbers as a
            // fallback key.
            val episodes = obj.get("episodes")?.takeIf { !it.isJsonNull }?.let {
                parseEpisodes(it, seasons, context)
            }
            return XtreamSeriesInfoResponse(
                info = info,
                seasons = seasons,
                episodes = episodes
            )
        }

        private fun parseEpisodes(
            episodesJson: com.google.gson.JsonElement,
            seasons: List<XtreamSeason>?,
            context: JsonDeserializationContext
        ): Map<String, List<XtreamEpisode>> {
            val episodeType = episodeListType()
            return when {
                // Object form: keys are kept as sent, and a value that deserializes to null is
                // stored as an empty list.
                episodesJson.isJsonObject -> {
                    val direct = mutableMapOf<String, List<XtreamEpisode>>()
                    episodesJson.asJsonObject.entrySet().forEach { (key, value) ->
                        val episodes = context.deserialize<List<XtreamEpisode>>(value, episodeType) ?: emptyList()
                        direct[key] = episodes
                    }
                    direct
                }
                // Array form: each inner array is one season; non-array or empty entries are
                // skipped but still advance index.
                episodesJson.isJsonArray -> {
                    val arr = episodesJson.asJsonArray
                    val mapped = mutableListOf<Pair<String, List<XtreamEpisode>>>()
                    arr.forEachIndexed { index, element ->
                        if (!element.isJsonArray) return@forEachIndexed
                        val episodes = context.deserialize<List<XtreamEpisode>>(element, episodeType) ?: emptyList()
                        if (episodes.isEmpty()) return@forEachIndexed
                        // Key order: first episode's season, its info.season, the season at the
                        // same array position, then the position itself; e.g. [[], [{"season":2}]]
                        // gives key "2", and at index 3 with no season data and no seasons the key
                        // is "3".
                        val seasonKey = episodes.firstOrNull()?.season?.toString()
                            ?: episodes.firstOrNull()?.info?.season?.toString()
                            ?: seasons?.getOrNull(index)?.seasonNumber?.toString()
                            ?: index.toString()
                        // When two inner arrays give the same key, toMap keeps the later list.
                        mapped.add(seasonKey to episodes)
                    }
                    if (mapped.isEmpty()) emptyMap() else mapped.toMap()
                }
                else -> emptyMap()
            }
        }

        /**
         * An anonymous TypeToken subclass captures the full generic type List<XtreamSeason>, which
         * a class literal cannot express and Gson needs to know the element type.
         */
        private fun seasonListType(): java.lang.reflect.Type {
            return object : TypeToken<List<XtreamSeason>>() {}.type
        }

        private fun episodeListType(): java.lang.reflect.Type {
            return object : TypeToken<List<XtreamEpisode>>() {}.type
        }
    }

    /**
     * Unscoped, so Hilt calls this for each injection and every service below gets a new builder;
     * the baseUrl one service sets never stays on a builder another service uses.
     */
    @Provides
    fun provideRetrofit(gson: Gson, @Named("standard") okHttpClient: OkHttpClient): Retrofit.Builder {
        return Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
    }

    /**
     * Every service provider follows one pattern: set the base URL, build, then create the
     * interface proxy, all on the standard client and the custom Gson.
     */
    @Provides
    @Singleton
    fun provideSupabaseService(retrofitBuilder: Retrofit.Builder): SupabaseService {
        return retrofitBuilder
            .baseUrl(ServiceUrls.supabase)
            .build()
            .create(SupabaseService::class.java)
    }

    @Provides
    @Singleton
    fun provideXtreamApiService(retrofitBuilder: Retrofit.Builder): XtreamApiService {
        return retrofitBuilder
            .baseUrl("http://localhost/") // Default dummy base URL
            .build()
            .create(XtreamApiService::class.java)
    }

    /**
     * Endpoint paths resolved under this base give URLs starting with ServiceUrls.tmdb, which the
     * standard client's interceptor matches for the six-hour cache header.
     */
    @Provides
    @Singleton
    fun provideTmdbApiService(retrofitBuilder: Retrofit.Builder): TmdbApiService {
        return retrofitBuilder
            .baseUrl(ServiceUrls.tmdb)
            .build()
            .create(TmdbApiService::class.java)
    }

    @Provides
    @Singleton
    fun provideOpenSubtitlesApiService(retrofitBuilder: Retrofit.Builder): OpenSubtitlesApiService {
        return retrofitBuilder
            .baseUrl(ServiceUrls.openSubtitles)
            .build()
            .create(OpenSubtitlesApiService::class.java)
    }

    @Provides
    @Singleton
    fun provideTraktApiService(retrofitBuilder: Retrofit.Builder): TraktApiService {
        return retrofitBuilder
            .baseUrl(ServiceUrls.trakt)
            .build()
            .create(TraktApiService::class.java)
    }

}
