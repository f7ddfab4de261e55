/*
 * Declares the Retrofit interface for TMDB. Each suspend method is one GET path, with the id
 * filled into the path and the key and language added as query parameters. Returning Retrofit's
 * Response means an HTTP error status reaches the caller as a non-successful response rather than
 * as an exception, so callers check isSuccessful and the body themselves. Response types are
 * shared across calls: every movie list reads as TmdbMovieSearchResponse, and every series list,
 * similar series included, reads as TmdbTvSearchResponse. The credits, videos, images and
 * translations types each serve both movies and series.
 */
package com.jalranor.powtv_mobile.data.api

import com.jalranor.powtv_mobile.data.model.TmdbCreditsResponse
import com.jalranor.powtv_mobile.data.model.TmdbImagesResponse
import com.jalranor.powtv_mobile.data.model.TmdbMovieDetails
import com.jalranor.powtv_mobile.data.model.TmdbMovieSearchResponse
import com.jalranor.powtv_mobile.data.model.TmdbSeasonDetails
import com.jalranor.powtv_mobile.data.model.TmdbSimilarMoviesResponse
import com.jalranor.powtv_mobile.data.model.TmdbTranslationsResponse
import com.jalranor.powtv_mobile.data.model.TmdbTvDetails
import com.jalranor.powtv_mobile.data.model.TmdbTvSearchResponse
import com.jalranor.powtv_mobile.data.model.TmdbVideosResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * TMDB API v3 (base URL `https://api.themoviedb.org/3/`, see di/NetworkModule). Every call takes
 * the key as `api_key`; `language` is a TMDB tag such as "fr-FR". Lists return their first page.
 */
interface TmdbApiService {

    // --- Search ---

    @GET("search/movie")
    suspend fun searchMovie(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("year") year: Int?,
        @Query("language") language: String,
    ): Response<TmdbMovieSearchResponse>

    /**
     * Unlike searchMovie, this filters on first_air_date_year. A null year leaves the parameter
     * out of the URL, so the search is not narrowed to any year.
     */
    @GET("search/tv")
    suspend fun searchTv(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("first_air_date_year") year: Int?,
        @Query("language") language: String,
    ): Response<TmdbTvSearchResponse>

    // --- Lists ---

    @GET("trending/movie/week")
    suspend fun getTrendingMovies(
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbMovieSearchResponse>

    /**
     * Uses the same response type as search and trending, so one mapping turns any of these lists
     * into TmdbMovie items.
     */
    @GET("movie/popular")
    suspend fun getPopularMovies(
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbMovieSearchResponse>

    /**
     * Unlike getMovieDetails, language has no default here, so every caller must pass one.
     */
    @GET("movie/now_playing")
    suspend fun getNowPlayingMovies(
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbMovieSearchResponse>

    /**
     * The weekly window is fixed in the path; a daily list would need a separate method.
     */
    @GET("trending/tv/week")
    suspend fun getTrendingTv(
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbTvSearchResponse>

    /**
     * Yields TmdbTv items, which carry name and first_air_date where movies carry title and
     * release_date.
     */
    @GET("tv/popular")
    suspend fun getPopularTv(
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbTvSearchResponse>

    /**
     * Same shape as getPopularTv; only the path differs.
     */
    @GET("tv/on_the_air")
    suspend fun getOnTheAirTv(
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbTvSearchResponse>

    // --- Movie ---

    @GET("movie/{movie_id}")
    suspend fun getMovieDetails(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String = "en-US",
    ): Response<TmdbMovieDetails>

    /**
     * Shares TmdbCreditsResponse with getTvCredits, so the same mapping can serve movie and series
     * credits.
     */
    @GET("movie/{movie_id}/credits")
    suspend fun getMovieCredits(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbCreditsResponse>

    /**
     * Reads into TmdbSimilarMoviesResponse, which holds the same TmdbMovie list as
     * TmdbMovieSearchResponse; getSimilarTv reuses the series list type instead.
     */
    @GET("movie/{movie_id}/similar")
    suspend fun getSimilarMovies(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbSimilarMoviesResponse>

    /**
     * The language filter applies here, unlike the images call. Entries come back as TmdbVideo
     * with key, site and type, and choosing among them is left to the caller.
     */
    @GET("movie/{movie_id}/videos")
    suspend fun getMovieVideos(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbVideosResponse>

    /** Without a language filter TMDB returns the images of every language. */
    @GET("movie/{movie_id}/images")
    suspend fun getMovieImages(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String,
    ): Response<TmdbImagesResponse>

    /**
     * Takes no language, so it returns every translation. The caller picks one by iso6391 and
     * reads its title from data.title.
     */
    @GET("movie/{movie_id}/translations")
    suspend fun getMovieTranslations(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String,
    ): Response<TmdbTranslationsResponse>

    // --- Series ---

    @GET("tv/{tv_id}")
    suspend fun getTvDetails(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbTvDetails>

    /**
     * Same response type as getMovieCredits; only the path segment is tv_id.
     */
    @GET("tv/{tv_id}/credits")
    suspend fun getTvCredits(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbCreditsResponse>

    /**
     * Returns series in TmdbTvSearchResponse, so similar series map exactly like search and list
     * results.
     */
    @GET("tv/{tv_id}/similar")
    suspend fun getSimilarTv(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbTvSearchResponse>

    /**
     * Same TmdbVideosResponse as getMovieVideos, with the language filter applied.
     */
    @GET("tv/{tv_id}/videos")
    suspend fun getTvVideos(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbVideosResponse>

    /** Without a language filter TMDB returns the images of every language. */
    @GET("tv/{tv_id}/images")
    suspend fun getTvImages(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String,
    ): Response<TmdbImagesResponse>

    /**
     * For a series the translated title is in data.name, not data.title.
     */
    @GET("tv/{tv_id}/translations")
    suspend fun getTvTranslations(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String,
    ): Response<TmdbTranslationsResponse>

    /**
     * Both ids go into the path. The episodes that come back give the number and still image used
     * per episode.
     */
    @GET("tv/{tv_id}/season/{season_number}")
    suspend fun getTvSeasonDetails(
        @Path("tv_id") tvId: Int,
        @Path("season_number") seasonNumber: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
    ): Response<TmdbSeasonDetails>
}
