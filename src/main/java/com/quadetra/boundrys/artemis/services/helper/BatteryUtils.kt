/*
 * Takes snapshots of the process's and the system's CPU ticks, network byte counters and battery
 * percent, and estimates how much of the battery drain between two snapshots belongs to this app.
 * A caller builds a snapshot with collectDailyStats and stores it with saveSnapshot. Later it
 * reloads that snapshot with loadSnapshot and passes it, together with a fresh snapshot, to
 * estimateDailyAppBattery. The /proc readers, the capacity lookup and the level lookup return
 * negative values when they fail.
 */
package com.quadetra.boundrys.artemis.services.helper

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.TrafficStats
import android.os.BatteryManager
import android.os.Process
import androidx.core.content.edit
import com.quadetra.boundrys.artemis.services.DailyBatteryWorker
import java.io.RandomAccessFile

class BatteryUtils(private val context: Context) {

    /**
     * Zero-based tokens 13 and 14 of /proc/<pid>/stat are utime and stime in clock ticks, and
     * their sum is this process's CPU time.
     */
    private fun readAppCpuTime(): Long {
        return try {
            val statReader = RandomAccessFile("/proc/${Process.myPid()}/stat", "r")
            val statLine = statReader.readLine().split(" ")
            statReader.close()
            statLine[13].toLong() + statLine[14].toLong()
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * The first line of /proc/stat is the aggregate "cpu" line. Tokens 1 to 4 are the user, nice,
     * system and idle ticks, so later fields such as iowait are not counted.
     */
    private fun readTotalCpuTime(): Long {
        return try {
            val statReader = RandomAccessFile("/proc/stat", "r")
            val line = statReader.readLine()
            val tokens = line.split(Regex("\\s+"))
            statReader.close()

            return tokens.subList(1, 5).sumOf { it.toLong() }
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Every value is a current reading, so the same call builds both the start snapshot and the
     * end snapshot. The totalRx and totalTx values count the whole device, not only this app.
     */
    fun collectDailyStats(): DailyBatteryWorker.DailyUsageStats {
        val startTimeEpoch = System.currentTimeMillis() / 1000
        val startAppCpuTime = readAppCpuTime()
        val startTotalCpuTime = readTotalCpuTime()
        val startRxBytes = TrafficStats.getUidRxBytes(Process.myUid())
        val startTxBytes = TrafficStats.getUidTxBytes(Process.myUid())
        val totalRxBytes = TrafficStats.getTotalRxBytes()
        val totalTxBytes = TrafficStats.getTotalTxBytes()
        val startBatteryPercent = getBatteryLevel()

        return DailyBatteryWorker.DailyUsageStats(
            startTimeEpoch,
            startAppCpuTime,
            startTotalCpuTime,
            startRxBytes,
            startTxBytes,
            totalRxBytes,
            totalTxBytes,
            startBatteryPercent
        )
    }

    fun estimateDailyAppBattery(
        start: DailyBatteryWorker.DailyUsageStats,
        end: DailyBatteryWorker.DailyUsageStats,
        testBatteryCapacity: Double? = null
    ): Pair<Double, Double> {
        val capacity = testBatteryCapacity ?: getBatteryCapacity()
        // An unknown capacity (-1.0 from getBatteryCapacity) gives zeros for both results.
        if (capacity <= 0) return Pair(0.0, 0.0)

        // If the battery charged between the snapshots, the drop is zero or negative and the total
        // drain becomes 0.
        val percentDrop = start.batteryPercent - end.batteryPercent
        val estimatedTotalDrain = if (percentDrop > 0) (percentDrop / 100.0) * capacity else 0.0
        // Counters that went backwards, for example after the process restarted or a read returned
        // -1, are clamped. The floor of 1 on the total stops a division by zero.
        val appCpuDelta = (end.appCpuTime - start.appCpuTime).coerceAtLeast(0)
        val totalCpuDelta = (end.totalCpuTime - start.totalCpuTime).coerceAtLeast(1)
        val cpuRatio = appCpuDelta.toDouble() / totalCpuDelta

        // Only a fixed share of the total drain is attributed by CPU usage
        val cpuShareOfDrain = estimatedTotalDrain * 0.35
        // Example: a 10% drop on 4000 mAh gives 400 mAh in total. With a cpuRatio of 0.2, appDrain
        // = 400 × 0.35 × 0.2 = 28 mAh, which is 28 / 4000 × 100 = 0.7%.
        val appDrain = cpuShareOfDrain * cpuRatio

        // The battery percent the app used: 14 / 4000 × 100 = 0.35, that is 0.35 × cpuRatio of the
        // percent drop.
        val estimatedPercentDrop = if (estimatedTotalDrain > 0) (appDrain / capacity * 100.0) else 0.0
        return Pair(appDrain, estimatedPercentDrop)
    }

    /**
     * Uses reflection on the internal PowerProfile class to get the capacity in mAh. Any failure,
     * such as a missing class or blocked access, gives -1.0.
     */
    fun getBatteryCapacity(): Double {
        return try {
            val powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                .getConstructor(Context::class.java)
                .newInstance(context)
            val method = powerProfile.javaClass.getMethod("getBatteryCapacity")
            method.invoke(powerProfile) as Double
        } catch (e: Exception) {
            -1.0
        }
    }

    fun getBatteryLevel(): Float {
        // A null receiver returns the last sticky battery intent without subscribing to later
        // ones.
        val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // The level is scaled to a percent, for example level 45 of scale 50 gives 90%.
        return if (level >= 0 && scale > 0) (level * 100f / scale) else -1f
    }

    fun loadSnapshot(prefs: SharedPreferences): DailyBatteryWorker.DailyUsageStats? {
        val timestamp = prefs.getLong("startTimeEpoch", -1)
        // The start time is the marker for a saved snapshot. If it is missing, nothing is loaded,
        // while the other missing fields default to 0.
        if (timestamp < 0) return null
        return DailyBatteryWorker.DailyUsageStats(
            startTimeEpoch = timestamp,
            appCpuTime = prefs.getLong("appCpuTime", 0),
            totalCpuTime = prefs.getLong("totalCpuTime", 0),
            appRxBytes = prefs.getLong("appRxBytes", 0),
            appTxBytes = prefs.getLong("appTxBytes", 0),
            totalRxBytes = prefs.getLong("totalRxBytes", 0),
            totalTxBytes = prefs.getLong("totalTxBytes", 0),
            batteryPercent = prefs.getFloat("batteryPercent", 0f)
        )
    }

    fun saveSnapshot(prefs: SharedPreferences, snap: DailyBatteryWorker.DailyUsageStats) {
        // The keys must match the ones in loadSnapshot. The edit extension applies its changes
        // asynchronously unless commit is requested.
        prefs.edit {
            putLong("startTimeEpoch", snap.startTimeEpoch)
            putLong("appCpuTime", snap.appCpuTime)
            putLong("totalCpuTime", snap.totalCpuTime)
            putLong("appRxBytes", snap.appRxBytes)
            putLong("appTxBytes", snap.appTxBytes)
            putLong("totalRxBytes", snap.totalRxBytes)
            putLong("totalTxBytes", snap.totalTxBytes)
            putFloat("batteryPercent", snap.batteryPercent)
        }
    }
}
