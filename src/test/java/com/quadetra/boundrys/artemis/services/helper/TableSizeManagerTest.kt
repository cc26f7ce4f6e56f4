/*
 * Tests TableSizeManager.manageTableSize on a table of 1500 one-kilobyte events whose eventTime
 * grows by 1,000,000 per row, so a removal count maps straight to the oldest eventTime left.
 * Results are read both from the DAO and from the bundle of the latest "table_size_metrics" event
 * in the events list that FirebaseAnalytics.getInstance exposes in these tests.
 */
package com.quadetra.boundrys.artemis.services.helper

import com.google.firebase.analytics.FirebaseAnalytics
import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.database.ArtemisDatabase
import com.quadetra.boundrys.artemis.lib.overlay.data.AccessibilityEvent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TableSizeManagerTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    private val context = RuntimeEnvironment.getApplication()
    private val database get() = ArtemisDatabase.getInstance(context)
    private val dao get() = database.getAccessibilityEventDAO
    /**
     * A getter, so each read finds the newest metrics event. last throws if none was logged, and
     * !! fails on a null bundle.
     */
    private val lastMetrics get() = FirebaseAnalytics.getInstance(context).events.last { it.first == "table_size_metrics" }.second!!

    /** 1500 events of 1 KB each, the oldest first, written through to the database file. */
    private fun fill() = runBlocking {
        (0 until 1500).forEach { dao.insert(AccessibilityEvent("app", "x".repeat(1024), 1_000_000L * it)) }
        // Checkpointing puts the rows into the database file whose size the manager compares with
        // the limit.
        database.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(TRUNCATE)").use { it.moveToFirst() }
    }

    @Test
    fun theOldestEventsGoWhenTheFilePassesTheSize() = runBlocking {
        fill()
        // About 1.5 MB of payload against a 1 MB limit forces removals.
        TableSizeManager(dao, "Artemis", context).manageTableSize(maxSizeInMB = 1)

        val removed = lastMetrics.getLong("rows_removed").toInt()
        assertTrue(removed in 1 until 1500)
        assertEquals(1500 - removed, dao.getRowCount())
        // For example, 700 rows removed leaves 800 rows, the oldest with eventTime 700,000,000.
        assertEquals(1_000_000L * removed, dao.getOldestEntry()!!.eventTime)
        // total_row_count reports the count before trimming, not after.
        assertEquals(1500L, lastMetrics.getLong("total_row_count"))
    }

    @Test
    fun eventsStayBelowTheSize() = runBlocking {
        fill()
        // A 100 MB limit is far above the file's size. A metrics event is still logged
        // (lastMetrics would throw otherwise), but it has no rows_removed key.
        TableSizeManager(dao, "Artemis", context).manageTableSize(maxSizeInMB = 100)

        assertEquals(1500, dao.getRowCount())
        assertFalse(lastMetrics.containsKey("rows_removed"))
    }
}
