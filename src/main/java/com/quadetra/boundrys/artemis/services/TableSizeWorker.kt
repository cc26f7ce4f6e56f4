/*
 * Trims the accessibility event table in the Room database "Artemis" so that TableSizeManager
 * keeps it within 100 MB. The work runs on the IO dispatcher, and it only runs when the app's
 * accessibility service is listed as enabled in secure settings. Any exception is sent to
 * Crashlytics, and the run is reported as failed.
 */
package com.quadetra.boundrys.artemis.services

import android.content.Context
import android.provider.Settings
import androidx.room.Room
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quadetra.boundrys.artemis.database.ArtemisDatabase
import com.quadetra.boundrys.artemis.services.helper.TableSizeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TableSizeWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * The setting holds a colon-separated list of enabled services, and this does a substring
     * match on it. When no service is enabled the setting is null, so the result is false.
     */
    private fun isAccessibilityServiceEnabled(context: Context): Boolean {
        val enabledServices = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        )
        val accessibilityServiceName = "${context.packageName}/phosphorus.appusage.utils.MyAccessibilityService"
        return enabledServices?.contains(accessibilityServiceName) == true
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        return@withContext try {
            if (!isAccessibilityServiceEnabled(applicationContext)) {
                // A disabled service counts as a finished run: nothing is trimmed and no error is
                // recorded.
                return@withContext Result.success()
            }
            // With destructive fallback, a schema version that has no migration drops and
            // recreates the tables instead of throwing.
            val db = Room.databaseBuilder(
                applicationContext,
                ArtemisDatabase::class.java,
                "Artemis"
            ).fallbackToDestructiveMigration()
                .build()

            val manager = TableSizeManager(
                dao = db.getAccessibilityEventDAO,
                dbName = "Artemis",
                context = applicationContext
            )
            manager.manageTableSize(maxSizeInMB = 100)
            db.close()
            Result.success()
        } catch (e: Exception) {
            // Every exception ends up here, including ones from building the database or from
            // trimming.
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure()
        }
    }
}
