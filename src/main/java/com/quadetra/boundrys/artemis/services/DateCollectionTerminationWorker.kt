/*
 * Each run checks whether the local date has passed a fixed cutoff. Once it has, the worker
 * cancels all of the app's WorkManager jobs and calls resetAlarms. Before the cutoff the run only
 * reports success. Exceptions, such as a parse error, are printed and reported as failure.
 */
package com.quadetra.boundrys.artemis.services

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.quadetra.boundrys.artemis.utility.resetAlarms

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DateCollectionTerminationWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    private val cutoffDate = "2025-01-25" // Collection ends after this date

    private fun terminateCollection() {
        // Cancel all scheduled tasks
        cancelScheduledWork()
        resetAlarms(applicationContext)
    }

    private fun cancelScheduledWork() {
        val workManager = WorkManager.getInstance(applicationContext)
        // cancelAllWork cancels every unfinished work request of the app, including this worker's
        // own request.
        workManager.cancelAllWork()
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            val currentDate = LocalDate.now()
            // isAfter is strict, so collection continues through the cutoff day itself.
            // LocalDate.now() uses the device's default time zone.
            val cutoffDate = LocalDate.parse(cutoffDate, formatter)

            if (currentDate.isAfter(cutoffDate)) {
                // Collection period has ended; cancel all scheduled work
                terminateCollection()
            }

            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure()
        }
    }
}
