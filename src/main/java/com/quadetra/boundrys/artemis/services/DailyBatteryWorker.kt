/*
 * Each run takes a snapshot of this app's CPU time, the system's CPU time, the app's and the
 * system's network byte counters and the battery level, and compares it with the snapshot saved by
 * the previous run. doWork loads the old snapshot from SharedPreferences and collects a new one.
 * When an old snapshot exists, it estimates how much of the battery drop belongs to the app and
 * appends a CSV row to a file in the app's files directory. The new snapshot then replaces the old
 * one, so each row covers the gap between two consecutive successful runs. The first run only
 * stores a baseline. Failed readings become -1 values rather than exceptions.
 */
package com.quadetra.boundrys.artemis.services

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.TrafficStats
import android.os.BatteryManager
import android.os.Process

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import java.io.File
import java.io.FileWriter
import java.io.RandomAccessFile
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each CSV row covers the time between two runs that both reach saveSnapshot, however far apart
 * those runs are.
 */
class DailyBatteryWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Snapshot of usage counters, stored in local storage between runs
     */
    data class DailyUsageStats(
        val startTimeEpoch: Long,
        val appCpuTime: Long,
        val totalCpuTime: Long,
        val appRxBytes: Long,
        val appTxBytes: Long,
        val totalRxBytes: Long,
        val totalTxBytes: Long,
        val batteryPercent: Float
    )

    // ----------------------------------------------------------------------------
    //  Entry point: compares the stored snapshot with the current one, then stores the new one
    // ----------------------------------------------------------------------------
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        /**
         * Any exception from reading, computing or writing turns the run into a failure. Because
         * saveSnapshot comes last, a failed run leaves the old snapshot in place, and the next run
         * measures from that earlier baseline.
         */
        try {
            val prefs = getStatsPreferences()

            // 1) Load the previous snapshot (if any)
            val oldSnap = loadSnapshot(prefs)

            // 2) Collect the current usage
            val newSnap = collectSnapshot()

            // 3) If we have old data, do the math + CSV append
            if (oldSnap != null) {
                // computeDrain and appendCsvRow each derive the CPU and network fractions from the
                // same two snapshots. The fractions written to the row match the ones behind the
                // estimate only while the two formulas stay identical.
                val (charge, percent) = computeDrain(oldSnap, newSnap)
                appendCsvRow(oldSnap, newSnap, charge, percent)
            }

            // 4) Overwrite with the current data for the next run
            saveSnapshot(prefs, newSnap)

            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure()
        }
    }

    // ----------------------------------------------------------------------------
    //  A) Collect each metric: app CPU, total CPU, rx/tx bytes, battery percent
    // ----------------------------------------------------------------------------
    private fun collectSnapshot(): DailyUsageStats {
        // Seconds since the epoch. This value becomes the row's endEpoch now, and after it is
        // saved it becomes the next row's startEpoch.
        val nowEpoch = System.currentTimeMillis() / 1000

        // A failed read gives -1, which is stored unchanged. A negative difference between
        // snapshots is later clamped by coerceAtLeast.
        val appCpu = readProcessCpuTime()
        val totalCpu = readTotalCpuTime()

        // TrafficStats counters are cumulative since boot, so only differences between snapshots
        // carry meaning. After a reboot the new app counters are smaller, and their clamped deltas
        // become zero.
        val appRx = TrafficStats.getUidRxBytes(Process.myUid())
        val appTx = TrafficStats.getUidTxBytes(Process.myUid())
        val sysRx = TrafficStats.getTotalRxBytes()
        val sysTx = TrafficStats.getTotalTxBytes()

        val batteryPercent = readBatteryPercent()

        return DailyUsageStats(
            startTimeEpoch = nowEpoch,
            appCpuTime = appCpu,
            totalCpuTime = totalCpu,
            appRxBytes = appRx,
            appTxBytes = appTx,
            totalRxBytes = sysRx,
            totalTxBytes = sysTx,
            batteryPercent = batteryPercent
        )
    }

    // ----------------------------------------------------------------------------
    //  B) Calculate estimated charge + percent
    // ----------------------------------------------------------------------------
    private fun computeDrain(startSnap: DailyUsageStats, endSnap: DailyUsageStats): Pair<Double, Double> {
        // 1) Capacity
        val capacity = readBatteryCapacity()
        // readBatteryCapacity returns -1.0 when reflection fails. Both results are then zero, and
        // the CSV row is still written with zero estimates.
        if (capacity <= 0.0) return Pair(0.0, 0.0)

        // 2) Battery drop & charge
        val deltaPercent = (startSnap.batteryPercent - endSnap.batteryPercent)
        // Example: with a capacity of 4000 mAh and a drop from 80.0 to 65.0 percent, the charge is
        // 15 / 100 × 4000 = 600 mAh. A rise in level, as when charging, gives 0.
        val charge = if (deltaPercent > 0) deltaPercent / 100.0 * capacity else 0.0

        // 3) CPU & Network fractions
        val cpuDelta = (endSnap.appCpuTime - startSnap.appCpuTime).coerceAtLeast(0L)
        // The numerator is clamped to at least 0 so the fraction never goes negative. The
        // denominator is clamped to at least 1 so there is no division by zero when /proc/stat did
        // not advance.
        val totalDelta = (endSnap.totalCpuTime - startSnap.totalCpuTime).coerceAtLeast(1L)
        // Both readings are in clock ticks, so the ratio has no unit. For example, 120 app ticks
        // out of 4800 total gives 0.025.
        val fractionCpu = cpuDelta.toDouble() / totalDelta

        val rxDelta = (endSnap.appRxBytes - startSnap.appRxBytes).coerceAtLeast(0L)
        val txDelta = (endSnap.appTxBytes - startSnap.appTxBytes).coerceAtLeast(0L)
        val systemRxDelta = (endSnap.totalRxBytes - startSnap.totalRxBytes).coerceAtLeast(1L)
        val systemTxDelta = (endSnap.totalTxBytes - startSnap.totalTxBytes).coerceAtLeast(1L)
        val fractionRx = rxDelta.toDouble() / systemRxDelta
        val fractionTx = txDelta.toDouble() / systemTxDelta
        // Example: receiving 2 MB of the system's 10 MB and sending 0.5 MB of 5 MB gives (0.2 +
        // 0.1) / 2 = 0.15.
        val fractionNet = (fractionRx + fractionTx)/2

        // 4) Weighted usage
        val chargeByCpu = charge * 0.35 * fractionCpu
        // Example: with a charge of 600 mAh, fractionCpu 0.1 and fractionNet 0.15, the estimate is
        // 600 × 0.35 × 0.1 + 600 × 0.20 × 0.15 = 21 + 18 = 39 mAh.
        val chargeByNet = charge * 0.20 * fractionNet
        val totalEstimatedMah = chargeByCpu + chargeByNet

        // 5) Convert to % of baseline
        val estimatedPct = if (charge > 0.0) {
            (totalEstimatedMah / charge) * 100.0
        } else 0.0

        // Because charge cancels out, the percent equals 35 × fractionCpu + 20 × fractionNet. With
        // the numbers above that is 3.5 + 3 = 6.5, the same as 39 / 600 × 100.
        return Pair(totalEstimatedMah, estimatedPct)
    }

    // ----------------------------------------------------------------------------
    //  C) Read device capacity using hidden PowerProfile
    // ----------------------------------------------------------------------------
    private fun readBatteryCapacity(): Double {
        // The capacity comes from a framework class looked up by name. Any failure in lookup,
        // construction or invocation, including a result that is not a Double, is caught and
        // mapped to -1.0, which computeDrain treats as unknown capacity.
        return try {
            val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile")
            val constructor = powerProfileClass.getConstructor(Context::class.java)

            // create an instance of PowerProfile
            val profileInstance = constructor.newInstance(appContext)

            // PowerProfile.getBatteryCapacity() is public but hidden, so use reflection
            val method = powerProfileClass.getMethod("getBatteryCapacity")
            method.invoke(profileInstance) as Double
        } catch (e: Exception) {
            -1.0
        }
    }

    // ----------------------------------------------------------------------------
    //  D) Read battery percent using BATTERY_CHANGED broadcast
    // ----------------------------------------------------------------------------
    private fun readBatteryPercent(): Float {
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky broadcast
        // without keeping a registration, so there is nothing to unregister.
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus: Intent? = appContext.registerReceiver(null, filter)
        val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Example: level 45 on scale 50 gives 90.0. Missing extras, or a scale of zero, give -1.
        return if (level >= 0 && scale > 0) (level * 100.0f / scale) else -1f
    }

    // ----------------------------------------------------------------------------
    //  E) Output file for the CSV rows
    // ----------------------------------------------------------------------------
    private fun getExportFile(): File {
        val outputDir = appContext.filesDir // `/data/data/<package_name>/files/`

        if (outputDir != null) {
            if (!outputDir.exists()) {
                outputDir.mkdirs() // Create the directory if it doesn't exist
            }
        }

        // The file name is fixed, so every run appends to the same file, which grows by one row
        // per run.
        return File(outputDir, "exported_data_battery_usage.csv")
    }

    /** Read this process's CPU time (utime + stime) from /proc/<pid>/stat. */
    private fun readProcessCpuTime(): Long {
        try {
            val pid = Process.myPid()
            // Only the first line is read. utime and stime are in clock ticks, the same unit as
            // the /proc/stat sums this value is divided by.
            val reader = RandomAccessFile("/proc/$pid/stat", "r")
            val statLine = reader.readLine()
            val tokens = statLine.split(" ")
            reader.close()

            // utime and stime are the 14th and 15th tokens (indices 13 and 14)
            return tokens[13].toLong() + tokens[14].toLong()
        } catch (e: Exception) {
            return -1
        }
    }

    /** Get the SharedPreferences used to store the last usage snapshot. */
    private fun getStatsPreferences(): SharedPreferences {
        // loadSnapshot and saveSnapshot share this private file, so their key names must stay
        // identical in both methods.
        return appContext.getSharedPreferences("daily_stats", Context.MODE_PRIVATE)
    }

    /** Read the total CPU time from /proc/stat by summing user, nice, system and idle. */
    private fun readTotalCpuTime(): Long {
        try {
            val reader = RandomAccessFile("/proc/stat", "r")
            val statLine = reader.readLine()  // e.g. "cpu  1234 555 2222 9999..."
            // Splitting on runs of whitespace absorbs the double space after "cpu". tokens[0] is
            // "cpu" and tokens[1] is user time, taken from the aggregate line that covers all
            // CPUs.
            val tokens = statLine.split("\\s+".toRegex())
            reader.close()

            return tokens[1].toLong() + tokens[2].toLong() + tokens[3].toLong() + tokens[4].toLong()
        } catch (e: Exception) {
            return -1
        }
    }

    private fun loadSnapshot(prefs: SharedPreferences): DailyUsageStats? {
        // startTimeEpoch doubles as the flag that a snapshot exists. Every other key that is
        // missing falls back to zero.
        val startTime = prefs.getLong("startTimeEpoch", -1)
        if (startTime < 0) return null  // No snapshot stored yet
        return DailyUsageStats(
            startTimeEpoch = startTime,
            appCpuTime = prefs.getLong("appCpuTime", 0L),
            totalCpuTime = prefs.getLong("totalCpuTime", 0L),
            appRxBytes = prefs.getLong("appRxBytes", 0L),
            appTxBytes = prefs.getLong("appTxBytes", 0L),
            totalRxBytes = prefs.getLong("totalRxBytes", 0L),
            totalTxBytes = prefs.getLong("totalTxBytes", 0L),
            batteryPercent = prefs.getFloat("batteryPercent", 0f)
        )
    }

    private fun saveSnapshot(prefs: SharedPreferences, snap: DailyUsageStats) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a later load in the same process sees the new values.
        prefs.edit()
            .putLong("startTimeEpoch", snap.startTimeEpoch)
            .putLong("appCpuTime", snap.appCpuTime)
            .putLong("totalCpuTime", snap.totalCpuTime)
            .putLong("appRxBytes", snap.appRxBytes)
            .putLong("appTxBytes", snap.appTxBytes)
            .putLong("totalRxBytes", snap.totalRxBytes)
            .putLong("totalTxBytes", snap.totalTxBytes)
            .putFloat("batteryPercent", snap.batteryPercent)
            .apply()
    }

    private fun appendCsvRow(
        oldSnap: DailyUsageStats,
        newSnap: DailyUsageStats,
        estimatedMahUsage: Double,
        estimatedPercentUsage: Double
    ) {
        val outputFile = getExportFile()
        // This must be checked before FileWriter opens the file, because opening in append mode
        // creates it. A check made afterwards would never write the header.
        val fileExists = outputFile.exists()

        // The battery drop is in percentage points and clamped to zero, which matches computeDrain
        // giving no charge when the level rose.
        val batteryDrop = (oldSnap.batteryPercent - newSnap.batteryPercent).coerceAtLeast(0f)
        val cpuDelta = (newSnap.appCpuTime - oldSnap.appCpuTime).coerceAtLeast(0L)
        val totalCpuDelta = (newSnap.totalCpuTime - oldSnap.totalCpuTime).coerceAtLeast(1L)
        val fractionCpu = cpuDelta.toDouble() / totalCpuDelta

        val rxDelta = (newSnap.appRxBytes - oldSnap.appRxBytes).coerceAtLeast(0L)
        val txDelta = (newSnap.appTxBytes - oldSnap.appTxBytes).coerceAtLeast(0L)
        val systemRxDelta = (newSnap.totalRxBytes - oldSnap.totalRxBytes).coerceAtLeast(1L)
        val systemTxDelta = (newSnap.totalTxBytes - oldSnap.totalTxBytes).coerceAtLeast(1L)
        val fractionRx = rxDelta.toDouble() / systemRxDelta
        val fractionTx = txDelta.toDouble() / systemTxDelta
        val fractionNet = (fractionRx + fractionTx)/2

        // The writer opens in append mode, and use closes it even if a write throws.
        FileWriter(outputFile, true).use { writer ->
            // 1) Write header if necessary
            if (!fileExists) {
                writer.append(
                    "startEpoch,endEpoch,batteryDrop,appCpuDelta,fractionCpu,appRxDelta,appTxDelta,fractionNet," +
                            "estimatedMah,estimatedPercent\n"
                )
            }

            // 2) Append the data row
            val row = listOf(
                oldSnap.startTimeEpoch.toString(),
                newSnap.startTimeEpoch.toString(),
                batteryDrop.toString(),
                cpuDelta.toString(),
                "%.3f".format(Locale.US, fractionCpu),
                rxDelta.toString(),
                txDelta.toString(),
                "%.3f".format(Locale.US, fractionNet),
                "%.2f".format(Locale.US, estimatedMahUsage),
                "%.2f".format(Locale.US, estimatedPercentUsage)
            ).joinToString(",")

            // Example row: "1700000000,1700086400,15.0,120,0.025,2000000,500000,0.150,39.00,6.50".
            writer.append(row).append("\n")
        }
    }
}
