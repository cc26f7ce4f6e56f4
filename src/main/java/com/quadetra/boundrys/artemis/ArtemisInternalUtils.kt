package com.quadetra.boundrys.artemis

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.amazonaws.mobile.client.AWSMobileClient
import com.quadetra.boundrys.artemis.aws.CredProviderCallback
import com.quadetra.boundrys.artemis.services.DailyBatteryWorker
import com.quadetra.boundrys.artemis.services.DateCollectionTerminationWorker
import com.quadetra.boundrys.artemis.services.TableSizeWorker
import com.quadetra.boundrys.artemis.services.WeeklyAppUsageDataReceiver
import com.quadetra.boundrys.artemis.utility.ArtemisSharedPrefs
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object ArtemisInternalUtils {
    private const val AWS_INIT_TIMEOUT_SECONDS = 10L

    /**
     * The stored user id; the first call makes one and stores it.
     */
    fun getOrSetUserId(context: Context): String =
        getUserId(context) ?: UUID.randomUUID().toString().also { SharedPreferencesUtil.setUserId(context, it) }

    fun getUserId(context: Context): String? = SharedPreferencesUtil.getUserIdPref(context)

    /**
     * The library's one-time set-up: initialises the AWS mobile client and waits until it
     * answers, or for at most ten seconds. The first call also schedules the background work.
     */
    fun configure(context: Context) {
        val latch = CountDownLatch(1)
        AWSMobileClient.getInstance().initialize(context.applicationContext, CredProviderCallback(latch))
        latch.await(AWS_INIT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        if (ArtemisSharedPrefs.getFirstTimeSchedule(context)) {
            scheduleBackgroundWork(context)
            ArtemisSharedPrefs.setFirstSchedule(context)
        }
    }

    /**
     * The three workers as daily unique work, and the weekly usage-data alarm with the
     * PendingIntent that resetAlarms cancels.
     */
    private fun scheduleBackgroundWork(context: Context) {
        val workManager = WorkManager.getInstance(context)
        val keep = ExistingPeriodicWorkPolicy.KEEP
        workManager.enqueueUniquePeriodicWork("DailyBatteryWorker", keep, PeriodicWorkRequestBuilder<DailyBatteryWorker>(1, TimeUnit.DAYS).build())
        workManager.enqueueUniquePeriodicWork("TableSizeWorker", keep, PeriodicWorkRequestBuilder<TableSizeWorker>(1, TimeUnit.DAYS).build())
        workManager.enqueueUniquePeriodicWork("DateCollectionTerminationWorker", keep, PeriodicWorkRequestBuilder<DateCollectionTerminationWorker>(1, TimeUnit.DAYS).build())

        val intent = Intent(context, WeeklyAppUsageDataReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val week = 7 * AlarmManager.INTERVAL_DAY
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + week, week, pendingIntent)
    }
}
