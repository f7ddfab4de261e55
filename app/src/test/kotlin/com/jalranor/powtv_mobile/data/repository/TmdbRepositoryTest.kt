package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.jalranor.powtv_mobile.data.api.TmdbApiService
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** TMDB layer over a fake HTTP client; the UI language follows the default locale here. */
@RunWith(RobolectricTestRunner::class)
class TmdbRepositoryTest {
    private val requests = mutableListOf<String>()

    private fun repo(route: (String) -> Pair<Int, String>): TmdbRepository {
        val client = OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val url = chain.request().url
            requests += url.toString()
            val (code, body) = route(url.encodedPath + "?" + (url.query ?: ""))
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("x")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }).build()
        val api = Retrofit.Builder().baseUrl("https://api.themoviedb.org/3/").client(client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(TmdbApiService::class.java)
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        val store = PreferenceDataStoreFactory.create { File.createTempFile("tmdb", ".preferences_pb").also { it.delete() } }
        return TmdbRepository(api, store, ctx)
    }

    @Test
    fun searchPicksExactTitleAndYearAndCaches() = runBlocking {
        java.util.Locale.setDefault(java.util.Locale.FRANCE)
        val r = repo { path ->
            when {
                path.startsWith("/3/search/movie") -> 200 to """{"page":1,"results":[
                    {"id":1,"title":"Dune: Part Two","original_title":"Dune: Part Two","release_date":"2024-02-27","vote_count":5000,"popularity":300.0},
                    {"id":2,"title":"Dune","original_title":"Dune","release_date":"2021-09-15","vote_count":9000,"popularity":200.0,"vote_average":7.8},
                    {"id":3,"title":"Dune","original_title":"Dune","release_date":"1984-12-14","vote_count":3000,"popularity":50.0}]}"""
                else -> 404 to "{}"
            }
        }
        val m = r.findMovieByTitleAndYear("Dune", 2021).getOrThrow()
        assertEquals(2, m?.id)
        assertEquals(7.8, m?.voteAverage!!, 0.001)
        val n = requests.size
        assertEquals(2, r.findMovieByTitleAndYear("Dune", 2021).getOrThrow()?.id)
        assertEquals(n, requests.size)
        assertTrue(requests.first().contains("api_key=") && requests.first().contains("year=2021") && requests.first().contains("query=Dune"))
        assertNull(r.findMovieByTitleAndYear("Totally Different Thing", null).getOrThrow())
    }

    @Test
    fun listsBundlesAndFailures() = runBlocking {
        java.util.Locale.setDefault(java.util.Locale.US)
        val r = repo { path ->
            when {
                path.startsWith("/3/trending/movie/week") -> 200 to """{"results":[{"id":10,"title":"A","poster_path":"/a.jpg"}]}"""
                path.startsWith("/3/tv/popular") -> 500 to "{}"
                path.startsWith("/3/movie/10/credits") -> 200 to """{"cast":[{"id":5,"name":"Actor","character":"Role","profile_path":"/p.jpg"}]}"""
                path.startsWith("/3/movie/10/similar") -> 200 to """{"results":[{"id":11,"title":"B"}]}"""
                path.startsWith("/3/movie/10/videos") -> 200 to """{"results":[{"key":"yt1","site":"YouTube","type":"Trailer"}]}"""
                path.startsWith("/3/movie/10/images") -> 200 to """{"logos":[{"file_path":"/ko.png","iso_639_1":"ko","vote_average":9.0},{"file_path":"/en.png","iso_639_1":"en","vote_average":1.0}]}"""
                path.startsWith("/3/movie/10/translations") -> 200 to """{"translations":[{"iso_639_1":"de","data":{"title":"A DE"}},{"iso_639_1":"en","data":{"title":"A EN"}},{"iso_639_1":"fr","data":{"title":""}}]}"""
                path.startsWith("/3/movie/10") -> 200 to """{"title":"A","overview":"Plot","vote_average":6.5,"genres":[{"id":1,"name":"Drama"}]}"""
                path.startsWith("/3/tv/20/season/1") -> 200 to """{"episodes":[{"episode_number":1,"still_path":"/s1.jpg"}]}"""
                else -> 404 to "{}"
            }
        }
        assertEquals(listOf(10), r.getTrendingMovies().getOrThrow().map { it.id })
        assertTrue(r.getPopularTv().isFailure)
        val b = r.getMovieBundle(10).getOrThrow()
        assertEquals("Plot", b.details.overview)
        assertEquals(listOf("Drama"), b.details.genres.map { it.name })
        assertEquals("Actor", b.cast.single().name)
        assertEquals(11, b.similar.single().id)
        assertEquals("yt1", b.videos.single().key)
        val lb = r.getMovieLightBundle(10).getOrThrow()
        assertEquals(6.5, lb.rating!!, 0.001)
        assertEquals(ServiceUrls.tmdbImage("w500", "/en.png"), r.getMovieLogoUrl(10).getOrThrow())
        assertEquals(listOf("Fallback", "A EN", "A DE"), r.getMovieTitleCandidates(10, "Fallback").getOrThrow())
        assertEquals("Plot", r.getMovieOverview(10).getOrThrow())
        assertEquals("/s1.jpg", r.getTvSeasonDetails(20, 1).getOrThrow().episodes.single().stillPath)
        assertTrue(r.getTvSeasonDetails(20, 2).isFailure)
        // language change
        assertFalse(r.consumeLogoLanguageChange())
        assertFalse(r.consumeLogoLanguageChange())
        java.util.Locale.setDefault(java.util.Locale.FRANCE)
        assertTrue(r.consumeLogoLanguageChange())
        assertFalse(r.consumeLogoLanguageChange())
    }

    @Test
    fun tvPaths() = runBlocking {
        java.util.Locale.setDefault(java.util.Locale.FRANCE)
        val r = repo { path ->
            when {
                path.startsWith("/3/search/tv") && path.contains("first_air_date_year=2008") -> 200 to """{"results":[]}"""
                path.startsWith("/3/search/tv") -> 200 to """{"results":[{"id":30,"name":"Breaking Bad","original_name":"Breaking Bad","first_air_date":"2008-01-20"}]}"""
                path.startsWith("/3/tv/30/credits") -> 200 to """{"cast":[]}"""
                path.startsWith("/3/tv/30/similar") -> 200 to """{"results":[{"id":31,"name":"Better Call Saul"}]}"""
                path.startsWith("/3/tv/30/videos") -> 500 to "{}"
                path.startsWith("/3/tv/30/images") -> 200 to """{"logos":[{"file_path":"/fr.png","iso_639_1":"fr"}]}"""
                path.startsWith("/3/tv/30/translations") -> 200 to """{"translations":[{"iso_639_1":"fr","data":{"name":"Breaking Bad FR"}}]}"""
                path.startsWith("/3/tv/30") && path.contains("language=fr-FR") -> 200 to """{"name":"Breaking Bad","overview":"","first_air_date":"2008-01-20","vote_average":8.9}"""
                path.startsWith("/3/tv/30") -> 200 to """{"name":"Breaking Bad","overview":"English plot","first_air_date":"2008-01-20","vote_average":8.9}"""
                else -> 404 to "{}"
            }
        }
        assertEquals(30, r.findTvByTitleAndYear("Breaking Bad", 2008).getOrThrow()?.id)
        val b = r.getTvBundle(30).getOrThrow()
        assertEquals("English plot", b.details.overview)
        assertEquals(31, b.similar.single().id)
        assertTrue(b.videos.isEmpty())
        assertEquals(8.9, r.getTvLightBundle(30).getOrThrow().rating!!, 0.001)
        assertEquals(ServiceUrls.tmdbImage("w500", "/fr.png"), r.getTvLogoUrl(30).getOrThrow())
        assertEquals(listOf("Breaking Bad FR"), r.getTvTitleCandidates(30, null).getOrThrow())
        assertEquals("English plot", r.getTvOverview(30).getOrThrow())
        assertEquals(listOf(31), r.getTvBundle(30).getOrThrow().similar.map { it.id })
    }
}
