package com.quadetra.boundrys.artemis.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.quadetra.boundrys.artemis.ArtemisExt
import com.quadetra.boundrys.artemis.aws.APIClient
import com.quadetra.boundrys.artemis.aws.UploadService
import com.quadetra.boundrys.artemis.aws.ZipHelper
import com.quadetra.boundrys.artemis.behavior.models.behavior.topic.TopicSeenInterval
import com.quadetra.boundrys.artemis.lib.overlay.data.DataType
import com.quadetra.boundrys.artemis.lib.overlay.data.FileInfoEntity
import com.quadetra.boundrys.artemis.utility.AppAnalytics
import com.quadetra.boundrys.artemis.utility.getAppUsageStatsForDay
import com.quadetra.boundrys.artemis.utility.record
import com.quadetra.boundrys.artemis.utility.writeAppUsageStatsToCsv
import java.io.File
import kotlin.reflect.full.memberProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Target of the weekly usage-data alarm that ArtemisInternalUtils.configure sets and General.kt's
 * resetAlarms cancels: writes yesterday's usage and the recorded topic encounters to CSV files,
 * then zips each kind and uploads it to the bucket.
 */
class WeeklyAppUsageDataReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                exportAndUpload(context.applicationContext)
            } catch (e: Exception) {
                e.record()
            } finally {
                pendingResult?.finish()
            }
        }
    }

    private suspend fun exportAndUpload(context: Context) {
        val analytics = AppAnalytics(context)
        val ext = ArtemisExt.getInstance(context)
        val usage = getAppUsageStatsForDay(context)
        analytics.exportMetricJobSuccess(export(context, analytics, DataType.APP_USAGE, usage.size) { writeAppUsageStatsToCsv(usage, it) })

        val encounters = ext.topicSeenRepository.getAll()
        val encountersExported = export(context, analytics, DataType.ENCOUNTERS, encounters.size) { writeEncountersToCsv(encounters, it) }
        if (encountersExported) {
            ext.topicSeenRepository.nukeTable()
            analytics.logExportEncountersEvent(context)
        }
        analytics.exportEncountersMetricJobSuccess(encountersExported)

        // Files that an earlier run registered but did not zip go along.
        for (type in listOf(DataType.APP_USAGE, DataType.ENCOUNTERS)) {
            val infos = ext.fileInfoRepository.getAllFileInfo().orEmpty().filter { it.fileType == type }
            val zip = ZipHelper.createZipFile(context, infos) ?: continue
            val service = APIClient.getClient()!!.create(UploadService::class.java)
            val uploaded = service.upload(zip.file.name, zip.file.asRequestBody("application/zip".toMediaType())).isSuccessful
            analytics.uploadServiceSuccess(uploaded)
            if (uploaded) {
                zip.file.delete()
                analytics.uploadServiceFileCount(infos.size, type)
                analytics.uploadServiceCount(zip.topicCount, type)
                if (type == DataType.ENCOUNTERS) analytics.logEncountersEvent(context)
            }
        }
    }

    /**
     * Writes [rows] rows of [type] through [write] to a CSV file in the app's files and registers
     * it for upload; false when nothing was written.
     */
    private suspend fun export(context: Context, analytics: AppAnalytics, type: DataType, rows: Int, write: (File) -> File?): Boolean {
        val file = write(File(context.filesDir, "exported_data_${type.name.lowercase()}_${System.currentTimeMillis()}.csv")) ?: return false
        ArtemisExt.getInstance(context).fileInfoRepository.insertFileInfo(FileInfoEntity(fileName = file.name, fileType = type, topicCount = rows))
        analytics.exportMetricCount(rows, type)
        analytics.exportMetricFileCount(1, type)
        return true
    }

    /** One row per encounter, one quoted column per field. */
    private fun writeEncountersToCsv(encounters: List<TopicSeenInterval>, file: File): File? {
        if (encounters.isEmpty()) return null
        val fields = TopicSeenInterval::class.memberProperties
        val rows = encounters.map { row -> fields.joinToString(",") { "\"${it.get(row)?.toString().orEmpty().replace("\"", "\"\"")}\"" } }
        file.writeText((listOf(fields.joinToString(",") { it.name }) + rows).joinToString("\n", postfix = "\n"))
        return file
    }
}
