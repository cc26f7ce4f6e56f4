package com.quadetra.boundrys.artemis.behavior.violations

import com.quadetra.boundrys.artemis.behavior.Utility
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class PlatformViolationsTest {
    private val noon = Calendar.getInstance().apply { set(2025, Calendar.JANUARY, 10, 12, 0, 0) }.timeInMillis
    private val tiktok = PlatformViolations.tiktokApk
    private val youtube = PlatformViolations.youtubeApk
    private val reels = PlatformViolations.reelsApk

    private fun likes(apk: String, n: Int) = when (apk) {
        tiktok -> listOf("Like video. ${n}K likes")
        youtube -> listOf("like this video along with $n other people", "Search")
        else -> listOf("Like number is$n. View likes")
    }

    private fun violations(limit: Int, enabled: Boolean = true) = PlatformViolations(
        listOf(youtube to PlatformViolations.youtube, reels to PlatformViolations.reels, tiktok to PlatformViolations.tiktok)
            .associate { (apk, name) -> apk to VideoLimiter(apk, name, enabled, limit) },
        "en"
    )

    @Before
    fun sameDay() {
        Locale.setDefault(Locale.US)
        Utility.areTheDaysTheSame(noon)
    }

    @Test
    fun likeTextsCountNewVideosOnceAndAddDurationOnRepeats() {
        val platform = violations(limit = 10)
        for (apk in listOf(tiktok, youtube, reels)) {
            assertNull(platform.checkViolation(likes(apk, 1), apk, noon))
            platform.checkViolation(likes(apk, 1), apk, noon)
            platform.checkViolation(likes(apk, 2), apk, noon)
            assertEquals(apk, 2, platform.hitCount(apk))
            assertEquals(apk, 9000L, platform.duration(apk))
        }
        assertNull(platform.checkViolation(listOf("no likes here"), tiktok, noon))
        assertEquals(2, platform.hitCount(tiktok))
        assertTrue(platform.shouldUpdate())
        assertEquals(3, platform.limitsToUpdate().size)
        assertFalse(platform.shouldUpdate())
    }

    @Test
    fun passingTheLimitGivesADescriptorWithTheRealCount() {
        val platform = violations(limit = 1)
        assertNull(platform.checkViolation(likes(tiktok, 1), tiktok, noon))

        val descriptor = platform.checkViolation(likes(tiktok, 2), tiktok, noon)!!

        assertEquals("VIOLATION", descriptor.feature)
        assertEquals("You have reached your limit for TikTok.", descriptor.mainText)
        assertEquals("2", descriptor.total)
        assertEquals("1", descriptor.limit)
        assertEquals(0, platform.hitCount(tiktok))
    }

    @Test
    fun aDisabledLimiterGivesNothing() {
        val platform = violations(limit = 0, enabled = false)
        assertNull(platform.checkViolation(likes(reels, 1), reels, noon))
        assertEquals(0, platform.hitCount(reels))
        assertNull(platform.checkViolation(likes(tiktok, 1), "com.other.app", noon))
    }

    @Test
    fun aDayChangeResetsTheLimiters() {
        val platform = violations(limit = 10)
        platform.checkViolation(likes(youtube, 1), youtube, noon)
        platform.limitsToUpdate()

        platform.checkViolation(likes(youtube, 2), youtube, noon + 24 * 60 * 60 * 1000L)

        assertEquals(0, platform.hitCount(youtube))
        assertTrue(platform.shouldUpdate())
        assertEquals(Utility.buildVideoLimits(noon).toSet(), platform.limitsToUpdate().toSet())
        // A video seen the day before counts again on the new day.
        platform.updateLimiters(Utility.buildVideoLimits(noon).associate { it.id to it.copy(enabled = true) })
        platform.checkViolation(likes(youtube, 1), youtube, noon + 24 * 60 * 60 * 1000L)
        assertEquals(1, platform.hitCount(youtube))
    }
}
