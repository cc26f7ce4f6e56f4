/*
 * Checks HistoricalUsageRepository.getStatisticListData against an in-memory Room database and the
 * usage log filled by the test helpers. setUp installs a game and a social app and opens a fresh
 * database for each test, which tearDown closes. repository connects that database with the
 * package manager and the usage-stats manager. Each test records sessions and events, asks for a
 * DateRange, and checks the ordered app list, the category groups and the totals.
 */
package phosphorus.appusage.storage.repo

import android.app.usage.UsageEvents
import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.room.Room
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import phosphorus.appusage.UsageTestData.MINUTE
import phosphorus.appusage.UsageTestData.event
import phosphorus.appusage.UsageTestData.installApp
import phosphorus.appusage.UsageTestData.noon
import phosphorus.appusage.UsageTestData.session
import phosphorus.appusage.appdetail.AppCategory
import phosphorus.appusage.stats.timeRange.DateRange
import phosphorus.appusage.storage.AppDatabase
import phosphorus.appusage.utils.StatUtils

@RunWith(RobolectricTestRunner::class)
class HistoricalUsageRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val today = LocalDate.now()
    private lateinit var database: AppDatabase

    @Before
    fun setUp() {
        installApp("a.game", ApplicationInfo.CATEGORY_GAME)
        installApp("b.social", ApplicationInfo.CATEGORY_SOCIAL)
        // allowMainThreadQueries lets the repository's reads and the raw SQL insert run on the
        // test thread.
        database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun tearDown() = database.close()

    private fun repository() =
        HistoricalUsageRepository(database, context.packageManager, StatUtils.getUsageStatsManager(context), context)

    /**
     * A single-day range for the given date, with an empty label.
     */
    private fun day(date: LocalDate) = DateRange(date, date, "")

    @Test
    fun listsAppsLongestFirstWithTheTotals() {
        // b.social's 60 minutes rank above a.game's 30, giving a 90-minute total. The two a.game
        // events of type 12 give the expected notification total of 2, and the keyguard-hidden
        // event logged for android gives one unlock. The category groups follow the same
        // longest-first order.
        session("a.game", noon(today), 30)
        session("b.social", noon(today, 60), 60)
        event("a.game", noon(today, 200), 12)
        event("a.game", noon(today, 201), 12)
        event("android", noon(today, 202), UsageEvents.Event.KEYGUARD_HIDDEN)

        val data = repository().getStatisticListData(day(today))

        assertEquals(listOf("b.social", "a.game"), data.usageStatsWrapperList.map { it.packageName })
        assertEquals(90 * MINUTE, data.totalDuration)
        assertEquals(2, data.totalNotificationCount)
        assertEquals(1, data.totalUnlocks)
        assertEquals(listOf(AppCategory.SOCIAL, AppCategory.GAMES), data.usageStatsGroupList.map { it.appCategory })
    }

    @Test
    fun flagsAWhitelistedAppAndLeavesItOutOfTheTotals() {
        session("a.game", noon(today), 30)
        session("b.social", noon(today, 60), 60)
        // A raw row in the Whitelist table marks b.social. It is still listed, with its flag set,
        // but its 60 minutes drop out of both the total and the group sums, leaving a.game's 30.
        database.openHelper.writableDatabase.execSQL("INSERT INTO Whitelist VALUES ('b.social')")

        val data = repository().getStatisticListData(day(today))

        assertTrue(data.usageStatsWrapperList.first { it.packageName == "b.social" }.isWhiteListed)
        assertFalse(data.usageStatsWrapperList.first { it.packageName == "a.game" }.isWhiteListed)
        assertEquals(30 * MINUTE, data.totalDuration)
        assertEquals(30 * MINUTE, data.usageStatsGroupList.sumOf { it.totalTime })
    }

    @Test
    fun averagesTheDaysWithoutTheCurrentOne() {
        // Days of 60, 30 and 10 minutes add up to 100. The average is (60 + 30) / 2 = 45, so
        // today's 10 minutes are left out of it.
        session("a.game", noon(today.minusDays(2)), 60)
        session("a.game", noon(today.minusDays(1)), 30)
        session("a.game", noon(today), 10)

        val data = repository().getStatisticListData(DateRange(today.minusDays(2), today, ""))

        assertEquals(100 * MINUTE, data.totalDuration)
        assertEquals(45 * MINUTE, data.averageUsage)
    }

    @Test
    fun filtersByPackageAndByCategory() {
        session("a.game", noon(today), 30)
        session("b.social", noon(today, 60), 60)
        val repository = repository()

        // packageFilter keeps only a.game, and the total follows the filter. categoryFilter takes
        // the category id and keeps only b.social.
        val byPackage = repository.getStatisticListData(day(today), packageFilter = "a.game")
        val byCategory = repository.getStatisticListData(day(today), categoryFilter = AppCategory.SOCIAL.id)

        assertEquals(listOf("a.game"), byPackage.usageStatsWrapperList.map { it.packageName })
        assertEquals(30 * MINUTE, byPackage.totalDuration)
        assertEquals(listOf("b.social"), byCategory.usageStatsWrapperList.map { it.packageName })
    }

    @Test
    fun keepsAPastDayAndRecomputesToday() {
        val yesterday = today.minusDays(1)
        session("a.game", noon(yesterday), 10)
        session("a.game", noon(today), 10)
        val repository = repository()
        // Both days are queried once before more sessions are added. Afterwards yesterday still
        // reports 10 minutes, so its first result is kept, while today reports 10 + 20 = 30, so it
        // is worked out again.
        repository.getStatisticListData(day(yesterday))
        repository.getStatisticListData(day(today))

        session("a.game", noon(yesterday, 60), 20)
        session("a.game", noon(today, 60), 20)

        assertEquals(10 * MINUTE, repository.getStatisticListData(day(yesterday)).totalDuration)
        assertEquals(30 * MINUTE, repository.getStatisticListData(day(today)).totalDuration)
    }
}
