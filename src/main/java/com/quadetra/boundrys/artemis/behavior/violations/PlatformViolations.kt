/*
 * Counts short videos watched in TikTok, YouTube and Instagram from text read off the screen, and
 * builds a limit overlay when an app's count passes its limit. checkViolation first calls prune,
 * which rebuilds limiters and forgets seen videos on a day change. It then pulls a like-count
 * string from the sentences as a per-video key, counting each new key once and adding duration on
 * every sighting. The seen-key sets and needsUpdate are shared state; callers poll shouldUpdate
 * and read limitsToUpdate, which clears the flag.
 */
package com.quadetra.boundrys.artemis.behavior.violations

import com.quadetra.boundrys.artemis.behavior.Utility
import com.quadetra.boundrys.artemis.lib.overlay.data.OverlayDescriptor
import com.quadetra.boundrys.artemis.utility.record
import timber.log.Timber
import java.util.Locale

class PlatformViolations(videoLimiterMapper: Map<String, VideoLimiter>, lang: String) {

    /**
     * Looked up by app package name in checkViolation, duration and hitCount; prune and
     * updateLimiters replace the whole map rather than editing it.
     */
    private var videoLimiters: Map<String, VideoLimiter> = videoLimiterMapper
    /**
     * Set whenever a count changes or limits are rebuilt, and cleared only by limitsToUpdate.
     */
    private var needsUpdate = false
    /**
     * Like-count strings already counted since the last day change, one set per app, so the same
     * video seen again adds duration but not another video.
     */
    private val seenTiktokLikes = mutableSetOf<String>()
    private val seenYoutubeLikes = mutableSetOf<String>()
    private val seenReelsLikes = mutableSetOf<String>()
    private val language = Locale.getDefault().language
    /**
     * buildViolationDescriptor needs the limiter's name to be a key here, because a missing key
     * makes its !! throw and checkViolation then returns null.
     */
    val topicToReadableName: HashMap<String, String> = hashMapOf(
        reels to "Reels",
        youtube to "Youtube Videos",
        tiktok to "TikTok",
        "Instagram" to "Reels",
        "YouTube" to "Youtube Videos",
        "TikTok" to "TikTok"
    )

    private fun buildViolationDescriptor(apk: String): OverlayDescriptor? {
        // Fires only when the count is strictly above the limit: with limit 10, the eleventh video
        // yields a descriptor carrying "11" and "10". The count then goes back to 0 while the seen
        // sets stay, so those videos are not counted again.
        if ((videoLimiters[apk]!!.videoCount) > (videoLimiters[apk]!!.limit)) {
            val descriptor = OverlayDescriptor(
                "VIOLATION",
                "You have reached your limit for ${topicToReadableName[videoLimiters[apk]?.name]}.",
                topicToReadableName[videoLimiters[apk]?.name]!!,
                videoLimiters[apk]!!.videoCount.toString(),
                videoLimiters[apk]!!.limit.toString()
            )
            videoLimiters[apk]!!.videoCount = 0
            return descriptor
        } else {
            return null
        }
    }

    /**
     * Returns null for other packages, an empty limiter map, a disabled limiter, a count still
     * within its limit, or any exception, which is recorded and logged.
     */
    fun checkViolation(sentence: List<String>, apk: String, time: Long): OverlayDescriptor? {
        if (!isShortVideo(apk)) return null
        if (videoLimiters.isEmpty()) return null
        prune(time)
        try {
            if (apk == tiktokApk) {
                val likes = extractLikesFromTikTok(sentence)
                if (videoLimiters[apk]?.enabled == true) {
                    if (likes != null && !seenTiktokLikes.contains(likes)) {
                        seenTiktokLikes.add(likes)
                        // A new key adds one video and 3000 to duration; a key seen before adds
                        // only the 3000, and no key at all changes nothing.
                        videoLimiters[apk]?.videoCount = (videoLimiters[apk]?.videoCount ?: 0) + 1
                        videoLimiters[apk]?.duration = (videoLimiters[apk]?.duration ?: 0) + 3000
                        needsUpdate = true
                    } else if (likes != null) {
                        videoLimiters[apk]?.duration = (videoLimiters[apk]?.duration ?: 0) + 3000
                    }
                    Timber.d(
                        "**** TikTok Count:${videoLimiters[apk]?.videoCount} ****"
                    )
                    return buildViolationDescriptor(apk)
                }
                Timber.d("TikTok limiter disabled")
            } else if (apk == youtubeApk) {
                if (videoLimiters[apk]?.enabled == true) {
                    // YouTube's key is the joined list of matches, so two matches "12K" and "340"
                    // give "12K, 340".
                    val likes = extractLikesFromYoutube(sentence)?.joinToString()
                    if (likes != null && !seenYoutubeLikes.contains(likes)) {
                        seenYoutubeLikes.add(likes)
                        videoLimiters[apk]?.videoCount = (videoLimiters[apk]?.videoCount ?: 0) + 1
                        videoLimiters[apk]?.duration = (videoLimiters[apk]?.duration ?: 0) + 3000
                        needsUpdate = true
                    } else if (likes != null) {
                        videoLimiters[apk]?.duration = (videoLimiters[apk]?.duration ?: 0) + 3000
                    }
                    Timber.d(
                        "**** Youtube Count:${videoLimiters[apk]?.videoCount} ****"
                    )
                    return buildViolationDescriptor(apk)
                }
                Timber.d("Youtube limiter disabled")
            } else if (apk == reelsApk) {
                if (videoLimiters[apk]?.enabled == true) {
                    val likes = extractLikesFromReels(sentence)
                    if (likes != null && !seenReelsLikes.contains(likes)) {
                        seenReelsLikes.add(likes)
                        videoLimiters[apk]?.videoCount = (videoLimiters[apk]?.videoCount ?: 0) + 1
                        videoLimiters[apk]?.duration = (videoLimiters[apk]?.duration ?: 0) + 3000
                        needsUpdate = true
                    } else if (likes != null) {
                        videoLimiters[apk]?.duration = (videoLimiters[apk]?.duration ?: 0) + 3000
                    }
                    Timber.d(
                        "**** Reels Count:${videoLimiters[apk]?.videoCount} ****"
                    )
                    return buildViolationDescriptor(apk)
                }
                Timber.d("Reels limiter disabled")
            }
            return null
        } catch (e: Exception) {
            e.record()
            Timber.e(e)
        }
        return null
    }

    fun duration(apk: String): Long {
        return videoLimiters[apk]?.duration ?: 0
    }

    /**
     * Returns group 1, trimmed, of the first match, trying each sentence in order and every
     * pattern on it. Null patterns are skipped, and null is returned when nothing matches or group
     * 1 did not take part.
     */
    fun extractLikesFromReels(sentences: List<String>): String? {
        val patterns = LanguageUtils.getReelsNumberRegexForCurrentLanguage(language)
        for (sentence in sentences) {
            for (pattern in patterns) {
                pattern?.find(sentence)?.let {
                    return it.groups[1]?.value?.trim()
                }
            }
        }
        return null
    }

    fun extractLikesFromTikTok(sentences: List<String>): String? {
        val patterns = LanguageUtils.getTiktokNumberRegexForCurrentLanguage(language)
        for (sentence in sentences) {
            for (regex in patterns) {
                val matchResult = regex?.find(sentence)
                if (matchResult != null) {
                    return matchResult.groups[1]?.value?.trim()
                }
            }
        }
        return null
    }

    /**
     * Keeps the whole match of every pattern on every sentence and returns the list only if the
     * total number of matches equals the number of patterns. With two patterns, one match gives
     * null, and so do three matches.
     */
    fun extractLikesFromYoutube(sentences: List<String>): List<String?>? {
        val patterns = LanguageUtils.getYoutubeNumberRegexForCurrentLanguage(language)
        val matches: MutableList<String?> = mutableListOf()
        for (sentence in sentences) {
            for (regex in patterns) {
                val matchResult = regex?.find(sentence)
                if (matchResult != null) {
                    matches.add(matchResult.groups[0]?.value?.trim())
                }
            }
        }
        return if (matches.size == patterns.size) {
            matches
        } else {
            null
        }
    }

    fun hitCount(apk: String): Int {
        return videoLimiters[apk]?.videoCount ?: 0
    }

    fun isShortVideo(apk: String): Boolean {
        return apk == youtubeApk || apk == tiktokApk || apk == reelsApk
    }

    /**
     * Returns every limiter, not only changed ones, and clears needsUpdate, so shouldUpdate then
     * reports false until the next change.
     */
    fun limitsToUpdate(): List<VideoLimiter> {
        needsUpdate = false
        return videoLimiters.map { it.value }

    }

    fun prune(time: Long) {
        // lets check if there was a day change
        if (!Utility.areTheDaysTheSame(time)) {
            // if yes then lets map new limits and set the needsUpdate to true
            videoLimiters = Utility.buildVideoLimits(time).associateBy { it.id }
            // A video seen on an earlier day counts again.
            seenTiktokLikes.clear()
            seenYoutubeLikes.clear()
            seenReelsLikes.clear()
            needsUpdate = true
        }
    }

    fun shouldUpdate(): Boolean {
        return needsUpdate
    }

    /**
     * Replaces the limiters without clearing the seen sets or touching needsUpdate.
     */
    fun updateLimiters(videoLimiterMapper: Map<String, VideoLimiter>) {
        videoLimiters = videoLimiterMapper
    }

    companion object {
        /**
         * These names are keys in topicToReadableName; the *Apk values are the package names
         * checkViolation matches on.
         */
        val reels = "Instagram Reels"
        val youtube = "YouTube Shorts"
        val tiktok = "TikTok"
        val youtubeApk = "com.google.android.youtube"
        val tiktokApk = "com.zhiliaoapp.musically"
        val reelsApk = "com.instagram.android"
    }
}
