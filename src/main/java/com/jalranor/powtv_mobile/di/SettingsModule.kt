/*
 * Supplies two separate Preferences DataStores, each in its own file and told apart by name:
 * "settings" and "tmdb_cache".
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
object SettingsModule {

    /**
     * One instance per file: DataStore supports a single active instance per file, and the name
     * qualifier picks this store over the others.
     */
    @Provides
    @Singleton
    @Named("settings")
    fun provideSettingsDataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("settings") }

    /**
     * A separate file, so writes here never touch the settings file.
     */
    @Provides
    @Singleton
    @Named("tmdb_cache")
    fun provideTmdbCacheDataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("tmdb_cache") }
}
