/*
 * Checks that AppAnalytics logs each event under its name, with its parameter in the bundle, to
 * the events list captured from FirebaseAnalytics. It also checks that save writes a row, with the
 * user id, into the database's log_event table.
 */
package com.quadetra.boundrys.artemis.utility

import com.google.firebase.analytics.FirebaseAnalytics
import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.ArtemisInternalUtils
import com.quadetra.boundrys.artemis.database.ArtemisDatabase
import com.quadetra.boundrys.artemis.lib.overlay.data.DataType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppAnalyticsTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The captured event list is shared with AppAnalytics. Clearing it after construction leaves
     * only the five calls below.
     */
    private val events = FirebaseAnalytics.getInstance(context).events

    @Test
    fun eventsCarryTheirParametersInTheBundle() {
        val analytics = AppAnalytics(context)
        events.clear()
        analytics.exportMetricCount(5, DataType.APP_USAGE)
        analytics.exportEncountersMetricJobSuccess(true)
        analytics.uploadServiceSuccess(false)
        analytics.emitEvent("custom", 2.5)
        analytics.logEncountersEvent(context)

        // Events appear in call order, one per call.
        assertEquals(listOf("EXPORT_METRIC_COUNT", "EXPORT_ENCOUNTER_SUCCESS", "UPLOAD_SERVICE_SUCCESS", "custom", "ENCOUNTER"), events.map { it.first })
        val bundles = events.map { it.second!! }
        // The metric count is stored as an Int under the DataType's name.
        assertEquals(5, bundles[0].getInt("APP_USAGE"))
        // This success flag is stored as the String "true", not as a boolean.
        assertEquals("true", bundles[1].getString("SUCCESS"))
        // Here the flag is a real boolean. The default of true means false can only come from the
        // bundle.
        assertEquals(false, bundles[2].getBoolean("SUCCESS", true))
        assertEquals(2.5, bundles[3].getDouble("VALUE"), 0.0)
        // logEncountersEvent puts "true" as a String under UPLOAD_ENCOUNTER_SUCCESS.
        assertEquals("true", bundles[4].getString("UPLOAD_ENCOUNTER_SUCCESS"))
        // A value of an unsupported type, such as a list, is rejected with
        // IllegalArgumentException rather than logged.
        assertThrows(IllegalArgumentException::class.java) { analytics.emitEvent("custom", listOf(1)) }
    }

    @Test
    fun saveKeepsTheEventWithTheUserId() = runBlocking {
        AppAnalytics(context).save("APP_ADDED", "com.app")

        // Reads the raw table rather than a DAO, checking the three stored columns in order.
        ArtemisDatabase.getInstance(context).openHelper.readableDatabase.query("SELECT eventType, userId, value FROM log_event").use {
            it.moveToFirst()
            // The stored userId is the one ArtemisInternalUtils.getUserId returns for this
            // context.
            assertEquals(listOf("APP_ADDED", ArtemisInternalUtils.getUserId(context), "com.app"), (0..2).map { i -> it.getString(i) })
        }
    }
}
