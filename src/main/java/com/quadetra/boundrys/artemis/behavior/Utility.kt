package com.quadetra.boundrys.artemis.behavior

import com.quadetra.boundrys.artemis.behavior.violations.PlatformViolations
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utility {
    private const val DEFAULT_VIDEO_LIMIT = 10

    // The local day (yyyyMMdd) of the last time checked; null until the first check.
    private var lastDay: String? = null

    /**
     * False once [time] falls on another local day than the time checked before; the first check
     * only remembers its day.
     */
    @Synchronized
    fun areTheDaysTheSame(time: Long): Boolean {
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(time))
        val same = lastDay == null || lastDay == day
        lastDay = day
        return same
    }

    /**
     * The day's default video limiters, disabled and with nothing counted: one per short-video
     * app, keyed by its package and named as PlatformViolations reads them.
     */
    fun buildVideoLimits(time: Long): List<VideoLimiter> = listOf(
        PlatformViolations.youtubeApk to PlatformViolations.youtube,
        PlatformViolations.reelsApk to PlatformViolations.reels,
        PlatformViolations.tiktokApk to PlatformViolations.tiktok
    ).map { (apk, name) -> VideoLimiter(apk, name, enabled = false, limit = DEFAULT_VIDEO_LIMIT) }
}

/**
 * Lower-cases without the device locale, so "Adult Content" gives "adult content" everywhere.
 */
fun String.toLower(): String = lowercase(Locale.ROOT)

/**
 * Drops the commas of [value], so that it cannot split a CSV column.
 */
fun removeCommas(value: String): String = value.replace(",", "")
