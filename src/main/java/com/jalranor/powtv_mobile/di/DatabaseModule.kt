/*
 * Tells Hilt how to build the app's one Room database, stored in the file powtv.db, and the two
 * DAOs taken from it. A DAO request first resolves the singleton database, then asks it for the
 * DAO.
 */
package com.jalranor.powtv_mobile.di

import android.content.Context
import androidx.room.Room
import com.jalranor.powtv_mobile.data.epg.EpgDao
import com.jalranor.powtv_mobile.data.local.AppDatabase
import com.jalranor.powtv_mobile.data.local.PlaylistDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    // The catalogue is a cache of the playlists' servers: a schema change rebuilds it.
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "powtv.db")
            .fallbackToDestructiveMigration(dropAllTables = true)
            .build()

    /**
     * No scope here, so each injection calls playlistDao() again on the one shared database.
     */
    @Provides
    fun providePlaylistDao(database: AppDatabase): PlaylistDao = database.playlistDao()

    @Provides
    fun provideEpgDao(database: AppDatabase): EpgDao = database.epgDao()
}
