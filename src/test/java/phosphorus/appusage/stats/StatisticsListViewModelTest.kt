/*
 * Checks StatisticsListViewModel's LiveData results against usage recorded through the test
 * helpers. getUsage first gives a LOADING value and later a SUCCESS or ERROR value, which
 * awaitValue waits for. getLimit gives a stream that follows setLimit and removeLimit through the
 * database.
 */
package phosphorus.appusage.stats

import android.app.Application
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import phosphorus.appusage.UsageTestData.awaitValue
import phosphorus.appusage.UsageTestData.installApp
import phosphorus.appusage.UsageTestData.noon
import phosphorus.appusage.UsageTestData.session
import phosphorus.appusage.model.AppLimit
import phosphorus.appusage.model.Status
import phosphorus.appusage.stats.timeRange.DateRange
import phosphorus.appusage.utils.UnitUtils

@RunWith(RobolectricTestRunner::class)
class StatisticsListViewModelTest {
    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * A single-day range covering today, with an empty label.
     */
    private val today = DateRange(LocalDate.now(), LocalDate.now(), "")

    @Test
    fun getUsageLoadsThenGivesTheApps() {
        installApp("a.game")
        session("a.game", noon(LocalDate.now()), 30)

        // The LOADING value is already set when getUsage returns, before loading finishes.
        val usage = StatisticsListViewModel(application).getUsage(today)

        assertEquals(Status.LOADING, usage.value!!.status)
        val result = usage.awaitValue { it?.status != Status.LOADING }!!
        assertEquals(Status.SUCCESS, result.status)
        assertEquals(listOf("a.game"), result.data!!.usageStatsWrapperList.map { it.packageName })
    }

    @Test
    fun getUsageWithoutUsageIsNotFound() {
        // With no session recorded in this test, the finished result is ERROR with the message not
        // found.
        val result = StatisticsListViewModel(application).getUsage(today).awaitValue { it?.status != Status.LOADING }!!

        assertEquals(Status.ERROR, result.status)
        assertEquals("not found", result.message)
    }

    @Test
    fun setLimitAndRemoveLimitReachTheDatabase() {
        val viewModel = StatisticsListViewModel(application)
        val limit = AppLimit("limited.app", UnitUtils.MILLIS_PER_HOUR)

        // The limit stream is taken before setLimit, so the test watches it change through the
        // database: first to the stored limit, then back to null after removeLimit.
        val stored = viewModel.getLimit("limited.app")

        viewModel.setLimit(limit)
        assertEquals(limit, stored.awaitValue { it != null })
        viewModel.removeLimit("limited.app")
        assertNull(stored.awaitValue { it == null })
    }
}
