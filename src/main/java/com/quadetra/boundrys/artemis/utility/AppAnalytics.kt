package com.quadetra.boundrys.artemis.utility

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.quadetra.boundrys.artemis.ArtemisInternalUtils
import com.quadetra.boundrys.artemis.database.DatabaseModule
import com.quadetra.boundrys.artemis.lib.overlay.data.DataType
import com.ut.quadetra.recorder.database.LogEvent

/**
 * Manages logging analytics events
 */
class AppAnalytics(private val context: Context) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Saves [logEvent] to [ArtemisDatabase]
     */
    suspend fun save(logEvent: LogEvent) {
        DatabaseModule.provideAppDatabase(context).getLogEventDao.save(logEvent)
    }

    /**
     * Creates a [LogEvent] object using [eventType] and [value], adds to [ArtemisDatabase]
     */
    suspend fun save(eventType: String, value: String) {
        // The user id is looked up on every call, not cached.
        save(LogEvent(eventType, ArtemisInternalUtils.getUserId(context), value))
    }

    /**
     * Makes [Bundle] object from pairs
     */
    private fun toBundle(vararg pairs: Pair<String, Any>) = Bundle().apply {
        pairs.forEach { (key, value) ->
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Double -> putDouble(key, value)
                is Float -> putFloat(key, value)
                is Boolean -> putBoolean(key, value)
                else -> throw IllegalArgumentException("Unsupported bundle component (${value.javaClass.simpleName})")
            }
        }
    }

    /**
     * Logs custom event with event name and value
     */
    fun emitEvent(eventName: String, value: Any) {
        logCustomEvent(eventName, "VALUE" to value)
    }

    /**
     * Logs encounter export success
     */
    fun exportEncountersMetricJobSuccess(isSuccess: Boolean) {
        // Sends the text "true" or "false", whereas exportMetricJobSuccess sends a real Boolean.
        logCustomEvent("EXPORT_ENCOUNTER_SUCCESS", "SUCCESS" to isSuccess.toString())
    }

    /**
     * Logs export metric count
     */
    fun exportMetricCount(count: Int, dataType: DataType) {
        // The parameter key is the enum constant's name, so renaming a DataType constant changes
        // the key under which counts are reported.
        logCustomEvent("EXPORT_METRIC_COUNT", dataType.name to count)
    }

    /**
     * Logs export file count
     */
    fun exportMetricFileCount(count: Int, dataType: DataType) {
        logCustomEvent("EXPORT_METRIC_FILE_COUNT", dataType.name to count)
    }

    /**
     * Logs export success
     */
    fun exportMetricJobSuccess(isSuccess: Boolean) {
        logCustomEvent("EXPORT_METRIC_SUCCESS", "SUCCESS" to isSuccess)
    }

    /**
     * Builds a [Bundle] object from [params], logs custom event with [eventName]
     */
    fun logCustomEvent(eventName: String, vararg params: Pair<String, Any>) {
        val bundle = toBundle(*params)
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    /**
     * Logs encounter upload
     */
    fun logEncountersEvent(context: Context) {
        // Uses the context passed in, not the one held by this instance.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString("UPLOAD_ENCOUNTER_SUCCESS", "true")
        // Shares the "ENCOUNTER" event with logExportEncountersEvent; the bundle key tells them
        // apart.
        firebaseAnalytics.logEvent("ENCOUNTER", bundle)
    }

    /**
     * Logs encounter export success
     */
    fun logExportEncountersEvent(context: Context) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString("EXPORT_ENCOUNTER_SUCCESS", "true")
        firebaseAnalytics.logEvent("ENCOUNTER", bundle)
    }

    /**
     * Logs number of items uploaded
     */
    fun uploadServiceCount(count: Int, dataType: DataType) {
        logCustomEvent("UPLOAD_SERVICE_SUCCESS", dataType.name to count)
    }

    /**
     * Logs number of files uploaded
     */
    fun uploadServiceFileCount(count: Int, dataType: DataType) {
        logCustomEvent("UPLOAD_SERVICE_FILE_SUCCESS", dataType.name to count)
    }

    /**
     * Logs upload success
     */
    fun uploadServiceSuccess(isSuccess: Boolean) {
        // Shares the event name with uploadServiceCount; only the parameter key tells them apart,
        // "SUCCESS" here and the DataType name there.
        logCustomEvent("UPLOAD_SERVICE_SUCCESS", "SUCCESS" to isSuccess)
    }

    companion object {
        private const val asEnabledKey = "as_enabled"
        private const val lastUploadKey = "last_upload"

        val AS_ENABLED; get() = asEnabledKey
        val LAST_UPLOAD; get() = lastUploadKey
    }
}
