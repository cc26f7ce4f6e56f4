/*
 * Keeps a Room database under a size limit by trimming its oldest accessibility events and
 * reporting the outcome. manageTableSize measures the database file, estimates from the average
 * row size how many rows exceed 90% of the limit, and deletes that many of the oldest rows. It
 * then vacuums the file and sends size, row count, oldest date and removed range to Firebase
 * Analytics and Timber. The analytics instance comes from the constructor context.
 */
package com.quadetra.boundrys.artemis.services.helper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder
import com.quadetra.boundrys.artemis.lib.overlay.dao.AccessibilityEventDAO
import com.quadetra.boundrys.artemis.lib.overlay.data.AccessibilityEvent
import com.quadetra.boundrys.artemis.services.DatabaseUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

class TableSizeManager
(
    private val dao: AccessibilityEventDAO,
    private val dbName: String,
    private val context: Context
)
{
    @Throws(Exception::class)
    fun getRoomDatabaseSizeInMBUtil(context: Context, dbName: String): Double {
        // Uses the passed context and name rather than the constructor fields.
        return DatabaseUtil.getRoomDatabaseSizeInMB(context, dbName)
    }

    private suspend fun recordMetrics(
        dao: AccessibilityEventDAO,
        currentSizeMB: Double,
        totalRowCount: Int,
        rowsRemoved: Int,
        dateRange: Pair<String?, String?>?
    ) {
        val oldestDateText = oldestEntryDate(dao)

        // Removal parameters are added only when rows were removed, while the Timber line below
        // always logs every field.
        analytics.logEvent("table_size_metrics", ParametersBuilder().apply {
            param("current_db_size_mb", currentSizeMB)
            param("total_row_count", totalRowCount.toLong())
            param("oldest_entry_date", oldestDateText)
            if (rowsRemoved > 0) {
                // Set values only if applicable
                val startDate = dateRange?.first ?: "N/A"
                val endDate = dateRange?.second ?: "N/A"

                param("rows_removed", rowsRemoved.toLong())
                param("start_date_removed", startDate)
                param("end_date_removed", endDate)
            }
        }.bundle)

        // Use Timber for logging metrics
        val startDate = dateRange?.first ?: "N/A"
        val endDate = dateRange?.second ?: "N/A"
        Timber.d("Metrics emitted - current_db_size_mb: $currentSizeMB, total_row_count: $totalRowCount, rows_removed: $rowsRemoved, oldest_entry_date: $oldestDateText, start_date_removed: $startDate, end_date_removed: $endDate")
    }

    // Lazy, so Firebase is first obtained when metrics are recorded.
    private val analytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(context) }

    private fun dateRangeOf(entries: List<AccessibilityEvent>): Pair<String, String>? {
        // An empty batch yields null, which the metrics report as "N/A".
        if (entries.isEmpty()) return null
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return Pair(dateFormat.format(entries.first().eventTime?.let { Date(it) }), dateFormat.format(entries.last().eventTime?.let { Date(it) }))
    }

    private suspend fun oldestEntryDate(dao: AccessibilityEventDAO): String {
        val oldestEntry = dao.getOldestEntry()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        return oldestEntry?.let {
            // A missing eventTime falls back to time 0 instead of leaving the date empty.
            dateFormat.format(java.sql.Date(it.eventTime ?: 0L))
        } ?: "N/A"
    }

    // Suspend function to manage the table's size
    suspend fun manageTableSize(
        maxSizeInMB: Int
    ) {
        var entryCountRemoved: Int? = null
        var dateRange: Pair<String, String>? = null
        var currentSizeMB = DatabaseUtil.getRoomDatabaseSizeInMB(context, dbName)
        // The target is 90% of the limit, leaving headroom: a 100 MB limit gives 90 MB.
        val thresholdSize = maxSizeInMB * 0.9

        val rowCount = dao.getRowCount()
        if (currentSizeMB > thresholdSize && rowCount > 0) {
            val averageRowSize = currentSizeMB / rowCount
            // Calculate how many rows to delete
            val rowsToDelete = ((currentSizeMB - thresholdSize) / averageRowSize).toInt()
            // Zero when the excess is smaller than one average row, so nothing is deleted.
            if (rowsToDelete > 0) {
                // Read before deleting so the date range describes the removed rows, which assumes
                // both DAO calls pick the same rows.
                val accessibilityEventsSubsetToBeDeleted = dao.getOldestEntries(rowsToDelete)
                dateRange = dateRangeOf(accessibilityEventsSubsetToBeDeleted)

                // Delete the oldest entries
                dao.deleteOldestEntries(rowsToDelete)
                // Deleting rows alone does not shrink the file, so the freed pages are reclaimed
                // here.
                vacuumDatabase(context, dbName)

                entryCountRemoved = rowsToDelete
            }
        }
        // Size and row count are the values measured before any deletion.
        recordMetrics(dao, currentSizeMB, rowCount, entryCountRemoved ?: 0, dateRange = dateRange)
    }

    // Function to vacuum the database after deletion
    fun vacuumDatabase(
        context: Context,
        dbName: String
    ) {
        val dbFile = context.getDatabasePath(dbName)
        // Use the absolute path of the database file to open the database
        val dbPath = dbFile.absolutePath
        // A separate connection opened by file path and closed by use after VACUUM.
        val db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE)
        db.use { it.execSQL("VACUUM") }
    }
}
