/*
 * Runs three background workers through runWorker under Robolectric and checks what each leaves
 * behind in files, database rows, scheduled work and alarms. The battery test sends two sticky
 * battery broadcasts in turn: the first run leaves no CSV, and only the second writes a row with
 * the drop between the two levels. It also checks the per-app battery estimate directly. The
 * table-size test fills the accessibility events table past the worker's limit and shows that
 * trimming depends on the accessibility service being enabled in secure settings. The termination
 * test calls configure first, so the scheduled work and the weekly alarm exist before the worker
 * cancels them.
 */
package com.quadetra.boundrys.artemis.services

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.os.BatteryManager
import android.provider.Settings
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.ArtemisInternalUtils
import com.quadetra.boundrys.artemis.database.ArtemisDatabase
import com.quadetra.boundrys.artemis.lib.overlay.data.AccessibilityEvent
import com.quadetra.boundrys.artemis.runWorker
import com.quadetra.boundrys.artemis.services.helper.BatteryUtils
import java.io.File
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import phosphorus.appusage.utils.MyAccessibilityService

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theBatteryWorkersSecondRunAppendsARowWithTheBatteryDrop() {
        // A decimal comma (German) must not split the row's figures.
        val locale = Locale.getDefault().also { Locale.setDefault(Locale.GERMANY) }
        // The worker's export file in the app's files directory. Whether it exists is what tells
        // the two runs apart.
        val csv = File(context.filesDir, "exported_data_battery_usage.csv")
        // Levels 80 and then 60. After the run at 80 the file is absent, and after the run at 60
        // it exists. The drop is 80 - 60 = 20, expected as "20.0" in the third column.
        for (level in listOf(80, 60)) {
            // The broadcast is sticky, so it is still there when the worker reads the battery
            // state. With a scale of 100, each level is already a percentage.
            context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100))
            assertEquals(Result.success(), runWorker(context, DailyBatteryWorker::class.java))
            assertEquals(level == 60, csv.exists())
        }

        // Only the first two lines are taken; destructuring throws if the file has fewer than two.
        val (header, row) = csv.readLines()
        assertEquals("batteryDrop", header.split(",")[2])
        assertEquals("20.0", row.split(",")[2])
        // Under the German locale a locale-formatted 20.0 would read "20,0" and add a field. Equal
        // field counts show the row was not split that way.
        assertEquals(header.split(",").size, row.split(",").size)
        Locale.setDefault(locale)
        // 80 % to 70 % with a tenth of the CPU: 0.35 % of the battery.
        fun stats(cpu: Long, battery: Float) = DailyBatteryWorker.DailyUsageStats(0, cpu, cpu * 10, 0, 0, 0, 0, battery)
        // Only the second element of the returned pair is asserted, within 1e-9.
        assertEquals(0.35, BatteryUtils(context).estimateDailyAppBattery(stats(0, 80f), stats(100, 70f), 4000.0).second, 1e-9)
    }

    @Test
    fun theTableSizeWorkerTrimsTheEventsOnlyWhileTheServiceIsOn() = runBlocking {
        // The events are inserted through the same database the worker measures and trims.
        val database = ArtemisDatabase.getInstance(context)
        // 100 events of 1 MB: the file passes the worker's 90 MB.
        (0 until 100).forEach { database.getAccessibilityEventDAO.insert(AccessibilityEvent("app", "x".repeat(1 shl 20), it.toLong())) }
        database.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(TRUNCATE)").use { it.moveToFirst() }

        // The service is not yet enabled, so the worker still reports success but leaves all 100
        // rows.
        assertEquals(Result.success(), runWorker(context, TableSizeWorker::class.java))
        assertEquals(100, database.getAccessibilityEventDAO.getRowCount())

        val service = ComponentName(context, MyAccessibilityService::class.java).flattenToString()
        // Enabling the service means writing its flattened component name into the secure setting
        // the worker consults.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, service)
        assertEquals(Result.success(), runWorker(context, TableSizeWorker::class.java))
        val left = database.getAccessibilityEventDAO.getRowCount()
        // Some rows must go, but at most 20 of the 100.
        assertTrue("$left left", left in 80 until 100)
        // Each event's eventTime is its insert index, so the oldest survivor's time equals the
        // number removed. For example, 15 removed leaves event 15 as the oldest, which shows the
        // oldest rows went first.
        assertEquals(100L - left, database.getAccessibilityEventDAO.getOldestEntry()!!.eventTime)
    }

    @Test
    fun theTerminationWorkerAfterTheCutoffCancelsAllWorkAndTheWeeklyAlarm() {
        // After configure, exactly one alarm targets WeeklyAppUsageDataReceiver.
        ArtemisInternalUtils.configure(context)
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // An alarm is matched by the component class in its PendingIntent's saved intent. Other
        // scheduled alarms are ignored.
        fun weeklyAlarms() = alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.component?.className == WeeklyAppUsageDataReceiver::class.java.name }
        assertEquals(1, weeklyAlarms().size)

        assertEquals(Result.success(), runWorker(context, DateCollectionTerminationWorker::class.java))

        val names = listOf("DailyBatteryWorker", "TableSizeWorker", "DateCollectionTerminationWorker")
        // single() requires exactly one WorkInfo per name, so each worker must have been enqueued
        // as unique work under that name.
        val states = names.map { WorkManager.getInstance(context).getWorkInfosForUniqueWork(it).get().single().state }
        // All three end up cancelled, including the termination worker that did the cancelling.
        assertEquals(List(3) { WorkInfo.State.CANCELLED }, states)
        assertEquals(emptyList<Any>(), weeklyAlarms())
    }
}
