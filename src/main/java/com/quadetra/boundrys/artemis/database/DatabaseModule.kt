/*
 * Hilt module in the singleton component that supplies the production ArtemisDatabase, since
 * getInstance is called without the test flag, and derives the user and word-count DAOs from it.
 */
package com.quadetra.boundrys.artemis.database

import android.content.Context

import com.quadetra.boundrys.artemis.behavior.models.doa.WordCountDao
import com.quadetra.boundrys.artemis.lib.overlay.dao.UserDAO

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@InstallIn(SingletonComponent::class)
@Module
object DatabaseModule {
    @Singleton
    @Provides
    fun provideAppDatabase(@ApplicationContext appContext: Context): ArtemisDatabase {
        return ArtemisDatabase.getInstance(appContext)
    }

    /**
     * Unscoped, so each injection reads the getter again from the one database.
     */
    @Provides
    fun provideUserDao(appDatabase: ArtemisDatabase): UserDAO {
        return appDatabase.getUserDao
    }

    @Provides
    fun provideWordCountDao(appDatabase: ArtemisDatabase): WordCountDao {
        return appDatabase.getWordCountDao
    }

}
