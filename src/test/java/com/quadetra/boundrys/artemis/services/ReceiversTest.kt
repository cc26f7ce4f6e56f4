package com.quadetra.boundrys.artemis.services

import android.accessibilityservice.AccessibilityService
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import com.quadetra.boundrys.artemis.ArtemisExt
import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.ArtemisInternalUtils
import com.quadetra.boundrys.artemis.behavior.models.behavior.topic.TopicSeenInterval
import com.quadetra.boundrys.artemis.database.ArtemisDatabase
import java.nio.file.Files
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult
import phosphorus.appusage.utils.MyAccessibilityService
import standin.bucket.BucketServer

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    private val context = RuntimeEnvironment.getApplication()

    /** Lets the main looper deliver what was sent, then waits until each receiver that went async finishes. */
    private fun deliver() {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(context).registeredReceivers.map { shadowOf(it.broadcastReceiver) }.filter { it.wentAsync() }
            .forEach { Shadow.extract<ShadowBroadcastPendingResult>(it.originalPendingResult).future.get(20, TimeUnit.SECONDS) }
    }

    @Test
    fun whileTheServiceIsConnectedInstallsAndRemovalsAreLoggedButUpdatesAreNot() {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.app"
            requestedPermissions = arrayOf("com.google.android.gms.permission.AD_ID")
        })
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.net"
            requestedPermissions = arrayOf("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE")
        })
        val service = Robolectric.buildService(MyAccessibilityService::class.java).create()
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service.get())
        fun send(action: String, apk: String, replacing: Boolean) {
            context.sendBroadcast(Intent(action, Uri.parse("package:$apk")).putExtra(Intent.EXTRA_REPLACING, replacing))
            deliver()
        }
        for ((action, apk) in listOf(Intent.ACTION_PACKAGE_ADDED to "com.app", Intent.ACTION_PACKAGE_ADDED to "com.net", Intent.ACTION_PACKAGE_REMOVED to "com.gone")) {
            send(action, apk, true)
            send(action, apk, false)
        }
        service.destroy()
        send(Intent.ACTION_PACKAGE_ADDED, "com.app", false)

        val logged = ArtemisDatabase.getInstance(context).openHelper.readableDatabase.query("SELECT eventType, value FROM log_event").use {
            generateSequence { if (it.moveToNext()) it.getString(0) to it.getString(1) else null }.toList()
        }
        assertEquals(listOf("ACTION_PACKAGE_ADDED" to "com.app,true", "ACTION_PACKAGE_ADDED" to "com.net,false", "ACTION_PACKAGE_REMOVED" to "com.gone"), logged)
    }

    @Test
    fun theWeeklyAlarmUploadsYesterdaysUsageAndTheEncountersAsZippedCsv() = runBlocking {
        val tenOClock = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -1)
            set(Calendar.HOUR_OF_DAY, 10)
        }.timeInMillis
        val usage = shadowOf(context.getSystemService(UsageStatsManager::class.java))
        usage.addEvent("com.app", tenOClock, Event.ACTIVITY_RESUMED)
        usage.addEvent("com.app", tenOClock + 60_000, Event.ACTIVITY_PAUSED)
        ArtemisExt.getInstance(context).topicSeenRepository.save(
            TopicSeenInterval("user", "product", "election", "com.app", tenOClock, "2026-01-01", "10:00:00", sentiment = 0.0)
        )
        val bucket = BucketServer(Files.createTempDirectory("bucket").toFile())
        System.setProperty("artemis.bucket.url", bucket.url)
        ArtemisInternalUtils.configure(context)

        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val weekly = PendingIntent.getBroadcast(context, 0, Intent(context, WeeklyAppUsageDataReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
        alarms.fireAlarm(alarms.scheduledAlarms.single { it.operation == weekly })
        deliver()
        bucket.close()
        System.clearProperty("artemis.bucket.url")

        val csvs = bucket.directory.listFiles()!!.associate { zip ->
            ZipInputStream(zip.inputStream()).use { it.nextEntry!!.name.substringBeforeLast("_") to it.reader().readLines() }
        }
        assertEquals(setOf("exported_data_app_usage", "exported_data_encounters"), csvs.keys)
        val (header, row) = csvs.getValue("exported_data_app_usage")
        assertEquals("60000", row.split(",")[header.split(",").indexOf("total_usage_time_millis")])
        assertEquals("com.app", row.split(",")[header.split(",").indexOf("apk")])
        assertEquals(2, csvs.getValue("exported_data_encounters").size)
        assertEquals(0, ArtemisExt.getInstance(context).topicSeenRepository.count())
    }
}
