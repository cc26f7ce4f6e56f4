/*
 * Defines the app's single Room database, listing its entity tables at schema version 28 and
 * exposing a DAO accessor for each area of stored data, with Room generating the implementations.
 * Callers get the database through getInstance, which builds it lazily once per process and caches
 * it in a volatile field guarded by a lock, so every later call returns that same object. Both
 * build paths fall back to destructive migration, so a version change with no registered migration
 * path drops and recreates the tables and loses their rows.
 */
package com.quadetra.boundrys.artemis.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.quadetra.boundrys.artemis.artemisparses.model.TopicFlat
import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import com.quadetra.boundrys.artemis.behavior.models.VersionEntry
import com.quadetra.boundrys.artemis.behavior.models.WordCount
import com.quadetra.boundrys.artemis.behavior.models.behavior.scroll.ScrollEventSegment
import com.quadetra.boundrys.artemis.behavior.models.behavior.topic.TopicSeenInterval
import com.quadetra.boundrys.artemis.behavior.models.doa.CategoryToBlockDao
import com.quadetra.boundrys.artemis.behavior.models.doa.LastUsageRunDao
import com.quadetra.boundrys.artemis.behavior.models.doa.LogEventDAO
import com.quadetra.boundrys.artemis.behavior.models.doa.ScrollEventDAO
import com.quadetra.boundrys.artemis.behavior.models.doa.TopicDao
import com.quadetra.boundrys.artemis.behavior.models.doa.TopicSeenDAO
import com.quadetra.boundrys.artemis.behavior.models.doa.VersionEntryDao
import com.quadetra.boundrys.artemis.behavior.models.doa.VideoLimiterDao
import com.quadetra.boundrys.artemis.behavior.models.doa.VideoLimiterForegroundDao
import com.quadetra.boundrys.artemis.behavior.models.doa.WordCountDao
import com.quadetra.boundrys.artemis.behavior.violations.LastUsageRun
import com.quadetra.boundrys.artemis.behavior.violations.PlatformPolicy
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiter
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiterForeground
import com.quadetra.boundrys.artemis.lib.overlay.dao.AccessibilityEventDAO
import com.quadetra.boundrys.artemis.lib.overlay.dao.FileInfoDao
import com.quadetra.boundrys.artemis.lib.overlay.dao.OverlayContentDao
import com.quadetra.boundrys.artemis.lib.overlay.dao.UserDAO
import com.quadetra.boundrys.artemis.lib.overlay.data.AccessibilityEvent
import com.quadetra.boundrys.artemis.lib.overlay.data.AccessibilityEventFts
import com.quadetra.boundrys.artemis.lib.overlay.data.FileInfoEntity
import com.quadetra.boundrys.artemis.lib.overlay.data.OverlayContent
import com.quadetra.boundrys.artemis.lib.overlay.data.User
import com.ut.quadetra.recorder.database.LogEvent

/**
 * exportSchema is false, so Room writes no schema JSON for this version history; raising the
 * version past 28 without a matching migration triggers the destructive fallback used below.
 */
@Database(
    entities = [AccessibilityEvent::class, AccessibilityEventFts::class, ScrollEventSegment::class, TopicSeenInterval::class, User::class, OverlayContent::class, FileInfoEntity::class, WordCount::class, VersionEntry::class, LogEvent::class, VideoLimiter::class, PlatformPolicy::class, CategoryToBlock::class, VideoLimiterForeground::class, LastUsageRun::class, TopicFlat::class],
    version = 28,
    exportSchema = false
)
/**
 * Abstract because Room generates the subclass that implements each DAO accessor.
 */
abstract class ArtemisDatabase : RoomDatabase() {
    abstract val getUserDao: UserDAO
    abstract val getWordCountDao: WordCountDao
    abstract val getOverlayContentDao: OverlayContentDao
    abstract val getVersionEntryDao: VersionEntryDao
    abstract val getFileInfoDao: FileInfoDao
    abstract val getLogEventDao: LogEventDAO
    abstract val getVideoLimiterDao: VideoLimiterDao
    /**
     * Declared as a function, unlike its neighbours; Room accepts either form, since an abstract
     * val compiles to a no-argument getter.
     */
    abstract fun lastUsageRunDao(): LastUsageRunDao

    abstract val getCategoryToBlockDao: CategoryToBlockDao
    abstract val getVideoLimiterForegroundDao: VideoLimiterForegroundDao
    abstract val getScrollEventDAO: ScrollEventDAO
    abstract val getTopicSeenDAO: TopicSeenDAO
    abstract val getTopicsDAO: TopicDao
    abstract val getAccessibilityEventDAO: AccessibilityEventDAO


    companion object {
        /**
         * Volatile so that a fully built instance written inside the lock is visible to other
         * threads.
         */
        @Volatile
        private var instance: ArtemisDatabase? = null
        /**
         * Only the first call decides which file is opened, because useTestDb is read only while
         * no instance exists. If the production database was built first, a later call with true
         * still returns it, and the reverse also holds.
         */
        fun getInstance(context: Context, useTestDb: Boolean = false): ArtemisDatabase {
            synchronized(this) {
                // The local copy shadows the field, so the null check and the return both work on
                // a single read; the field is written back below.
                var instance = instance
                if(instance == null){
                    if(useTestDb){
                        // The test database lives in its own file and allows queries on the main
                        // thread, which Room rejects by default.
                        instance = Room.databaseBuilder(
                            context.applicationContext,
                            ArtemisDatabase::class.java,
                            "artemis_test_database"
                        )
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build()
                    }
                    else{
                        // The production file uses write-ahead logging, so reads can proceed while
                        // a write is in progress.
                        instance = Room.databaseBuilder(
                            context.applicationContext,
                            ArtemisDatabase::class.java,
                            "Artemis"
                        ).fallbackToDestructiveMigration().setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                            .build()
                    }
                    this.instance = instance


                }
                return instance
            }


        }
    }
}
