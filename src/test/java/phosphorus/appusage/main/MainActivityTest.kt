/*
 * Tests MainActivity's statistics tab and where the activity sends its users. The tests cover app
 * rows ordered longest first with the day's total and group names, the date arrows and range
 * spinner, taps into AppDetailActivity, the ad slot and billing flow, the FRAGMENT_ID extra, and
 * the routing of users without onboarding or usage access. Usage comes from UsageTestData sessions
 * placed around noon of today. launch marks onboarding, permissions and the promo as done, and
 * settle runs the main looper until the list has stopped refreshing, so assertions read finished
 * lists.
 */
package phosphorus.appusage.main

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import phosphorus.appusage.R
import phosphorus.appusage.UsageTestData.grantPermissions
import phosphorus.appusage.UsageTestData.installApp
import phosphorus.appusage.UsageTestData.noon
import phosphorus.appusage.UsageTestData.session
import phosphorus.appusage.appdetail.AppDetailActivity
import phosphorus.appusage.databinding.ActivityWelcomeBinding
import phosphorus.appusage.stats.StatisticsFragment
import phosphorus.appusage.stats.timeRange.RangeType
import phosphorus.appusage.stats.timeRange.TimeRangeDecorator
import phosphorus.appusage.utils.PrefUtils

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class MainActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Fixed when the test instance is built, so the sessions and the expected date range use the
     * same day.
     */
    private val today = LocalDate.now()

    /**
     * The settings' store and the billing stand-in outlive a test in this JVM, so what the tests set is put back.
     */
    /**
     * AndroidX keeps the first AndroidViewModelFactory in a static, and with it an earlier test's application, whose
     * component would hand an activity's view models that test's repository.
     */
    @Before
    fun forgetTheViewModelFactory() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun forgetOnboarding() {
        SharedPreferencesUtil.setOnboardingSeen(context, false)
        BillingClient.reset()
    }

    private fun launch(extras: Intent.() -> Unit = {}): MainActivity {
        SharedPreferencesUtil.setOnboardingSeen(context, true)
        grantPermissions()
        // Marks the accessibility promo as seen, so the launch is not sent on to ASOnboardingFlow.
        PrefUtils.setASPromoSeen(context, true)
        // extras is applied to the launcher intent, letting a test add FRAGMENT_ID before the
        // activity is built.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.apply(extras)
        return settle(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get())
    }

    /**
     * Runs the main looper until the screen is done: by default, until the list has not been refreshing for 10 turns.
     */
    private fun <T : Activity> settle(activity: T, done: (T) -> Boolean = { it.findViewById<SwipeRefreshLayout?>(R.id.swiperefresh)?.isRefreshing != true }): T {
        var doneTurns = 0
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // Counts consecutive done turns; any turn that is not done resets the count, so true,
            // true, false starts again from zero.
            doneTurns = if (done(activity)) doneTurns + 1 else 0
            // Returns from settle itself, since repeat's lambda is inline, once ten turns in a row
            // are done.
            if (doneTurns == 10) return activity
            Thread.sleep(20)
        }
        // Reached only if 500 turns of idle plus 20 ms pass without ten consecutive done turns.
        throw AssertionError("the screen did not settle")
    }

    private fun MainActivity.rows(id: Int): List<View> {
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        // mapNotNull keeps only laid-out children that contain the id, so other row types are
        // skipped.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(id) }
    }

    private fun MainActivity.texts(id: Int) = rows(id).map { (it as TextView).text.toString() }

    private fun usedToday() {
        installApp("short.app")
        // long.app gets the video category, which shows as the "Video" group, while short.app has
        // no category and shows as "None".
        installApp("long.app", ApplicationInfo.CATEGORY_VIDEO)
        session("short.app", noon(today), 10)
        session("long.app", noon(today, 20), 30)
    }

    @Test
    fun statisticsListTheAppsLongestFirstWithTheDaysTotal() {
        usedToday()

        val activity = launch()

        assertEquals(listOf("App long.app", "App short.app"), activity.texts(R.id.app_name))
        // A single total row: 10 min of short.app plus 30 min of long.app give 40 min.
        assertEquals(listOf("40 min"), activity.texts(R.id.total_time))
        // Group names follow the row order, long.app's "Video" first.
        assertEquals(listOf("Video", "None"), activity.texts(R.id.group_name))
    }

    @Test
    fun aReturningUserWithoutUsageAccessGoesToTheRestoreScreen() {
        SharedPreferencesUtil.setOnboardingSeen(context, true)
        grantPermissions()
        // Revokes usage access after grantPermissions, so a returning user now lacks it.
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_IGNORED)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(activity.isFinishing)
        val restore = Robolectric.buildActivity(WelcomeActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val binding = ActivityWelcomeBinding.bind(restore.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
        // The welcome screen opens on its second step: the first is gone and the second is
        // visible.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(binding.first.root.visibility, binding.second.root.visibility))
    }

    @Test
    fun dateArrowsMoveTheDayAndForwardIsOffOnToday() {
        usedToday()
        installApp("yesterday.app")
        session("yesterday.app", noon(today.minusDays(1)), 5)
        val activity = launch()
        val forward = activity.findViewById<View>(R.id.forward_button)
        // On today the forward arrow is disabled, since there is no later day to show.
        assertFalse(forward.isEnabled)

        activity.findViewById<View>(R.id.date_back_button).performClick()
        settle(activity)
        // Yesterday lists only yesterday.app, and forward becomes enabled again.
        assertEquals(listOf("App yesterday.app"), activity.texts(R.id.app_name))
        assertTrue(forward.isEnabled)

        forward.performClick()
        settle(activity)
        assertEquals(listOf("App long.app", "App short.app"), activity.texts(R.id.app_name))
        assertFalse(forward.isEnabled)

        // Back and at once forward, before the day before has loaded: the list shows the day the header shows.
        activity.findViewById<View>(R.id.date_back_button).performClick()
        forward.performClick()
        settle(activity)
        assertEquals(listOf("App long.app", "App short.app"), activity.texts(R.id.app_name))
    }

    @Test
    fun theSpinnersWeekShowsTheWeek() {
        usedToday()
        installApp("monday.app")
        // withDayOfWeek(1) is Monday in Joda, so this session falls inside the current week
        // whatever today is.
        session("monday.app", noon(today.withDayOfWeek(1), -60), 5)
        val activity = launch()

        activity.findViewById<Spinner>(R.id.spinner).setSelection(RangeType.WEEK.ordinal)
        settle(activity)

        assertEquals(RangeType.WEEK, activity.selectedRangeType)
        // The expected header text comes from the same TimeRangeDecorator for today, so it matches
        // the current week's range.
        assertEquals(TimeRangeDecorator(RangeType.WEEK).getDateRange(today).text, activity.findViewById<TextView>(R.id.selected_date).text)
        assertTrue(activity.texts(R.id.app_name).contains("App monday.app"))
    }

    @Test
    fun tappingAnAppOpensItsDetail() {
        usedToday()
        val activity = launch()

        // The last name row is short.app, listed after the longer long.app; the tap goes to the
        // view two levels above the name.
        activity.rows(R.id.app_name).last().let { it.parent.parent as View }.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AppDetailActivity::class.java.name, started.component!!.className)
        assertEquals("short.app", started.getStringExtra(AppDetailActivity.PACKAGE_NAME))
        val detail = settle(Robolectric.buildActivity(AppDetailActivity::class.java, started).setup().get()) {
            it.findViewById<RecyclerView>(R.id.recycler_view).childCount > 0
        }
        assertEquals("App short.app", detail.title)
        // short.app has one session from usedToday and no notifications, hence 1 launch and 0
        // notifications.
        assertEquals("1 launches · 0 notifications", detail.findViewById<TextView>(R.id.launches_notifications).text.toString())
    }

    @Test
    fun tappingAGroupOpensItsCategory() {
        usedToday()
        val activity = launch()

        // The first group row is long.app's "Video"; the tap goes to the group name's parent view.
        activity.rows(R.id.group_name).first().let { it.parent as View }.performClick()

        val started = shadowOf(activity).nextStartedActivity
        // The category is passed as the "VIDEO" name, and the detail screen lists only long.app
        // under it.
        assertEquals("VIDEO", started.getStringExtra(AppDetailActivity.CATEGORY))
        val detail = settle(Robolectric.buildActivity(AppDetailActivity::class.java, started).setup().get()) {
            it.findViewById<RecyclerView>(R.id.recycler_view).childCount > 0
        }
        val list = detail.findViewById<RecyclerView>(R.id.recycler_view)
        val names = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.app_name)?.text?.toString() }
        assertEquals(listOf("App long.app"), names)
        assertEquals("Video", detail.title)
    }

    @Test
    fun unpaidTheListShowsItsAdAndAPurchaseHidesIt() {
        usedToday()
        val activity = launch()
        // Before any purchase, exactly one ad slot is laid out and visible.
        assertEquals(listOf(View.VISIBLE), activity.rows(R.id.ad_slot).map { it.visibility })

        // settle afterwards lets the purchase reach the list, which then hides the slot.
        BillingClient.completePurchase(BillingViewModel.SKU_PREMIUM)
        settle(activity)

        assertEquals(listOf(View.GONE), activity.rows(R.id.ad_slot).map { it.visibility })
    }

    @Test
    fun premiumLaunchesTheBillingFlowOfThePremiumProduct() {
        // Opens on the web tab, so the premium menu item is clicked without the statistics list
        // loading.
        val activity = launch { putExtra(MainActivity.FRAGMENT_ID, R.id.menu_web) }

        shadowOf(activity).clickMenuItem(R.id.menu_premium)

        // single() requires that exactly one billing flow was launched, and its one product must
        // be SKU_PREMIUM.
        val flow = BillingClient.launchedFlows.single()
        assertEquals(listOf(BillingViewModel.SKU_PREMIUM), flow.productDetailsParamsList.map { it.productDetails.productId })
    }

    @Test
    fun fragmentIdOpensTheInAppTab() {
        val activity = launch { putExtra(MainActivity.FRAGMENT_ID, R.id.menu_web) }

        assertEquals(R.id.menu_web, activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        // FRAGMENT_ID selects the web tab, so the container does not hold the statistics fragment.
        assertFalse(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is StatisticsFragment)
    }

    @Test
    fun aNewUserGoesToTheWelcomeScreen() {
        // With onboarding unseen, MainActivity finishes at once and starts WelcomeActivity.
        SharedPreferencesUtil.setOnboardingSeen(context, false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(activity.isFinishing)
        assertEquals("phosphorus.appusage.main.WelcomeActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
