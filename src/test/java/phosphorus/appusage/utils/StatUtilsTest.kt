/*
 * Checks two StatUtils computations over the usage-event log that the test helpers fill.
 * getAppItemList turns one package's resume and pause events into launches, sessions and a
 * notification count. getLimitItems sums the usage behind each limit, whether for an app, a
 * category or the total, taking the whitelist into account.
 */
package phosphorus.appusage.utils

import android.app.usage.UsageEvents
import android.content.Context
import android.content.pm.ApplicationInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import phosphorus.appusage.UsageTestData.MINUTE
import phosphorus.appusage.UsageTestData.event
import phosphorus.appusage.UsageTestData.installApp
import phosphorus.appusage.UsageTestData.session
import phosphorus.appusage.model.AppLimit
import phosphorus.appusage.storage.Whitelist

@RunWith(RobolectricTestRunner::class)
class StatUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Queries from time zero to Long.MAX_VALUE, so every event recorded in the test is passed in.
     */
    private fun allEvents(): UsageEvents = StatUtils.getUsageStatsManager(context).queryEvents(0, Long.MAX_VALUE)

    @Test
    fun getAppItemListCountsLaunchesNotificationsAndSessions() {
        // Each resume–pause pair makes a session: 4000 − 1000 = 3000, 5000 − 4150 = 850 and 10000
        // − 9000 = 1000 ms. The resume at 4150 is expected to join the first launch, so the
        // launches start at 1000 and 9000, two in all.
        event("a.app", 1_000, UsageEvents.Event.ACTIVITY_RESUMED)
        event("a.app", 4_000, UsageEvents.Event.ACTIVITY_PAUSED)
        // Back within 200 ms of the pause: the same launch.
        event("a.app", 4_150, UsageEvents.Event.ACTIVITY_RESUMED)
        event("a.app", 5_000, UsageEvents.Event.ACTIVITY_PAUSED)
        event("a.app", 9_000, UsageEvents.Event.ACTIVITY_RESUMED)
        event("a.app", 10_000, UsageEvents.Event.ACTIVITY_PAUSED)
        // The expected notification count of 2 matches a.app's two type-12 events and leaves out
        // other.app's.
        event("a.app", 11_000, 12)
        event("a.app", 12_000, 12)
        event("other.app", 13_000, 12)

        val detail = StatUtils.getAppItemList(allEvents(), "a.app")

        assertEquals(2, detail.launchCount)
        assertEquals(2, detail.notificationCount)
        assertEquals(listOf(3_000L, 850L, 1_000L), detail.sessions.map { it.totalDuration })
    }

    @Test
    fun getLimitItemsSumsTheUsageOfTotalAppAndCategoryLimits() {
        installApp("a.game", ApplicationInfo.CATEGORY_GAME)
        installApp("b.social", ApplicationInfo.CATEGORY_SOCIAL)
        installApp("c.game", ApplicationInfo.CATEGORY_GAME)
        // These are sessions of 10, 20 and 40 minutes, starting at different minutes.
        session("a.game", 1 * MINUTE, 10)
        session("b.social", 20 * MINUTE, 20)
        session("c.game", 50 * MINUTE, 40)
        val limits = listOf(
            AppLimit("GAMES", MINUTE, isCategory = true),
            AppLimit("b.social", MINUTE),
            AppLimit("total", MINUTE)
        )

        // With c.game whitelisted, the expected sums are 10 + 20 = 30 minutes for the total, 10 +
        // 40 = 50 for GAMES, and 20 for b.social. The items come back with the total first, then
        // the category, then the app.
        val items = StatUtils.getLimitItems(context, limits, allEvents(), listOf(Whitelist("c.game")), emptyList())

        assertEquals(listOf("total", "GAMES", "b.social"), items.map { it.appLimit.packageName })
        // The whitelisted c.game counts in its category but not in the total.
        assertEquals(listOf(30 * MINUTE, 50 * MINUTE, 20 * MINUTE), items.map { it.usage })
        // The app limit's item carries the installed app's ApplicationInfo.
        assertEquals("b.social", items[2].applicationInfo!!.packageName)
    }
}
