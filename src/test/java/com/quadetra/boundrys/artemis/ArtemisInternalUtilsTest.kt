/*
 * Tests that ArtemisInternalUtils.configure schedules three workers and a weekly alarm, and that a
 * second call schedules nothing. ArtemisExtRule supplies a WorkManager that only records work, so
 * enqueued work stays ENQUEUED and cancelled work stays CANCELLED. The rule also reopens the
 * schedule-once guard before each test.
 */
package com.quadetra.boundrys.artemis

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.quadetra.boundrys.artemis.services.DailyBatteryWorker
import com.quadetra.boundrys.artemis.services.DateCollectionTerminationWorker
import com.quadetra.boundrys.artemis.services.TableSizeWorker
import com.quadetra.boundrys.artemis.services.WeeklyAppUsageDataReceiver
import com.quadetra.boundrys.artemis.utility.resetAlarms
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArtemisInternalUtilsTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun configureSchedulesTheWorkersAndTheWeeklyAlarmOnlyOnce() {
        val workers = listOf(DailyBatteryWorker::class.java, TableSizeWorker::class.java, DateCollectionTerminationWorker::class.java)
        val workManager = WorkManager.getInstance(context)
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val weekly = PendingIntent.getBroadcast(context, 0, Intent(context, WeeklyAppUsageDataReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
        // Each worker is unique work named after its simple class name. Its WorkInfo is picked out
        // by the tag equal to its full class name.
        fun states() = workers.map { workManager.getWorkInfosForUniqueWork(it.simpleName).get().single { info -> it.name in info.tags }.state }

        ArtemisInternalUtils.configure(context)

        assertEquals(List(3) { WorkInfo.State.ENQUEUED }, states())
        // The weekly broadcast is found by an equal PendingIntent, and it must repeat every seven
        // days.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms.scheduledAlarms.single { it.operation == weekly }.interval)

        // Clearing the alarms, cancelling the work and calling configure again shows the guard
        // holds. The workers stay CANCELLED and no weekly alarm comes back.
        resetAlarms(context)
        workManager.cancelAllWork()
        ArtemisInternalUtils.configure(context)

        assertEquals(List(3) { WorkInfo.State.CANCELLED }, states())
        assertTrue(alarms.scheduledAlarms.none { it.operation == weekly })
    }
}
