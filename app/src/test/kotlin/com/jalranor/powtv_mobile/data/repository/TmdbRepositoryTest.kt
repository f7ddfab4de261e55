package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.data.api.TmdbApiService
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The TMDB match of a playlist's title and year, over the stand-in's TMDB (the screens' tests reach only found titles). */
@RunWith(RobolectricTestRunner::class)
class TmdbRepositoryTest : AppTest() {

    @Test
    fun searchPicksTheTitleInItsYearAndNoneTooFarFromIt() = runBlocking {
        val api = Retrofit.Builder().baseUrl(ServiceUrls.tmdb).addConverterFactory(GsonConverterFactory.create()).build()
            .create(TmdbApiService::class.java)
        val store = PreferenceDataStoreFactory.create { File.createTempFile("tmdb", ".preferences_pb").also { it.delete() } }
        val tmdb = TmdbRepository(api, store, ApplicationProvider.getApplicationContext())

        // A playlist's name with its year in brackets; another film by its original title.
        assertEquals(900101, tmdb.findMovieByTitleAndYear("The Lighthouse Keeper (2019)", 2019).getOrThrow()?.id)
        assertEquals(900102, tmdb.findMovieByTitleAndYear("Le Dernier Train", 2021).getOrThrow()?.id)
        // Searched again without the year, the 2019 film is four years off the 2015 asked for: no match.
        assertNull(tmdb.findMovieByTitleAndYear("The Lighthouse Keeper", 2015).getOrThrow())
    }
}
