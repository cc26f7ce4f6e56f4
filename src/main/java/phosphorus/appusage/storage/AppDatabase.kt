/*
 * Room database over four tables: limits, category choices, whitelisted apps and daily usage rows.
 * Each day's app list is stored as JSON text through AppUsageConverter. Callers share the single
 * instance from get and reach the tables through appDao.
 */
package phosphorus.appusage.storage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import phosphorus.appusage.model.AppLimit
import phosphorus.appusage.storage.model.AppUsageConverter
import phosphorus.appusage.storage.model.DailyUsage

@Database(
    entities = [AppLimit::class, PackageCategory::class, Whitelist::class, DailyUsage::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(AppUsageConverter::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun appDao(): AppDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The volatile read skips the lock once the database exists. The second check inside the
         * lock stops two racing threads from each building a database.
         */
        fun get(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app_usage.db")
                .build().also { instance = it }
        }
    }
}
