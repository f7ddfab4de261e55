/*
 * Gives Hilt one Preferences DataStore for playback data, backed by the file named "playback" in
 * the app's DataStore directory.
 */
package com.jalranor.powtv_mobile.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object PlaybackModule {

    /**
     * A singleton because DataStore allows only one active instance per file; the name qualifier
     * keeps this store apart from the other DataStore<Preferences> bindings.
     */
    @Provides
    @Singleton
    @Named("playback")
    fun providePlaybackDataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("playback") }
}
