/*
 * Tests ArtemisService over the database that ArtemisExtRule empties before each test. Covered are
 * the seeded categories and foreground video limiters, updates to both, and the per-app summary
 * getAppUsageStatsForDay builds from yesterday's usage events. service is looked up on every use,
 * so after the singletons are dropped the next access gets a fresh Artemis.
 */
package com.quadetra.boundrys.artemis

import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import com.quadetra.boundrys.artemis.behavior.SessionObject
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiterForeground
import com.quadetra.boundrys.artemis.utility.getAppUsageStatsForDay
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArtemisServiceTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    private val service get() = Artemis.getInstance(RuntimeEnvironment.getApplication()).service

    @After
    fun dropSingletons() {
        // Clears the Artemis and ArtemisService singletons by reflection after each test.
        for (owner in listOf(Artemis::class.java, ArtemisService::class.java)) {
            owner.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun seededCategoriesComeBackAndAnUnknownOneIsNull() = runBlocking {
        // A fresh database holds exactly two seeded categories, in this order. Both are disabled
        // and have an empty string as their third value.
        assertEquals(
            listOf(CategoryToBlock("Politics", false, ""), CategoryToBlock("Adult Content", false, "")),
            service.getAllCategoriesSync()
        )
        // A category that was never seeded gives null, not an exception.
        assertNull(service.getCategoryToBlock("Sports"))
    }

    @Test
    fun categoryUpdateReachesTheFlow() = runBlocking {
        // Unlimited, so the collector never suspends on send while the test waits between
        // receives.
        val emitted = Channel<List<CategoryToBlock>>(Channel.UNLIMITED)
        val collector = launch(Dispatchers.IO) { service.getAllCategories().collect { emitted.send(it) } }
        withTimeout(10_000) {
            // The first emission is the seeded list of two. The update must then emit a new list
            // in which Politics is enabled.
            assertEquals(2, emitted.receive().size)
            service.updateCategoryToBlock(CategoryToBlock("Politics", true, ""))
            assertEquals(true, emitted.receive().single { it.category == "Politics" }.enabled)
        }
        // runBlocking waits for every child coroutine, so the collecting job is cancelled once the
        // checks are done.
        collector.cancel()
    }

    @Test
    fun foregroundLimitersAreSeededAndUpdate() = runBlocking {
        val apks = setOf("com.google.android.youtube", "com.instagram.android", "com.zhiliaoapp.musically")
        // All three seeded limiters start disabled; comparing as sets ignores their order.
        assertEquals(apks, service.getAllVideoForegroundLimiters().filter { !it.enabled }.map { it.id }.toSet())

        service.updateVideoLimiterForeground(VideoLimiterForeground("com.instagram.android", true))

        // Only the updated limiter becomes enabled; the other two stay disabled.
        assertEquals(listOf("com.instagram.android"), service.getAllVideoForegroundLimiters().filter { it.enabled }.map { it.id })
    }

    @Test
    fun yesterdaysUsageComesBackPerAppWithMergedSessions() {
        val context = RuntimeEnvironment.getApplication()
        // Yesterday at 10:00 local time, with seconds and milliseconds kept from now, so every
        // event below falls on the same past day.
        val tenOClock = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -1)
            set(Calendar.HOUR_OF_DAY, 10)
            set(Calendar.MINUTE, 0)
        }.timeInMillis
        val usage = shadowOf(context.getSystemService(UsageStatsManager::class.java))
        // This is the only unlock, one second before the app comes up, and the only event that can
        // give the expected screenUnlockCorrelationCount of 1.
        usage.addEvent("android", tenOClock - 1000, Event.KEYGUARD_HIDDEN)
        usage.addEvent("com.app", tenOClock, Event.ACTIVITY_RESUMED)
        usage.addEvent("com.app", tenOClock + 5000, Event.USER_INTERACTION)
        usage.addEvent("com.app", tenOClock + 60_000, Event.ACTIVITY_PAUSED)
        // The resume comes 100 ms after the pause, and the two runs merge into one session
        // starting at tenOClock. Its length is the foreground time, 60,000 + 30,000 = 90,000 ms,
        // not the 90,100 ms span.
        usage.addEvent("com.app", tenOClock + 60_100, Event.ACTIVITY_RESUMED)
        usage.addEvent("com.app", tenOClock + 90_100, Event.ACTIVITY_PAUSED)

        val app = getAppUsageStatsForDay(context).single()

        assertEquals("com.app", app.apk)
        assertEquals(90_000L, app.totalUsageTimeMillis)
        assertEquals(listOf(SessionObject(tenOClock, 90_000)), app.sessionLengthDistribution)
        // sessionCount is 2, one per resume-pause run, even though the distribution above merges
        // them into one session. There is one launch, one user interaction and no inactive
        // session.
        assertEquals(listOf(1, 2, 1, 1, 0), listOf(app.appLaunchCount, app.sessionCount, app.userInteractionCount, app.screenUnlockCorrelationCount, app.inactiveSessionCount))
        // Each summary carries the device id from Artemis.getId.
        assertEquals(Artemis.getId(context), app.idDevice)
    }
}
