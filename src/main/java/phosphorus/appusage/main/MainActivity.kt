/*
 * Sends users who have not seen the first-run screens, or who lack a permission, to
 * WelcomeActivity before any layout is set. Otherwise it shows the bottom navigation and swaps in
 * one fragment per tab. It holds the shared range type (kept in timeRangeDecorator) and the
 * current date. Registered DatePickerInterface listeners are told of each change made by the
 * spinner or by stepping the date. Intents can pick the tab through FRAGMENT_ID and open the video
 * limiter sheet through FEATURE_ROUTER, both at creation and when a new intent arrives.
 */
package phosphorus.appusage.main

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import com.quadetra.boundrys.artemis.utility.hasUsageStatsPermission
import org.joda.time.LocalDate
import phosphorus.appusage.R
import phosphorus.appusage.appdetail.AppCategory
import phosphorus.appusage.appdetail.AppDetailActivity
import phosphorus.appusage.limits.FeatureBottomSheetFragment
import phosphorus.appusage.limits.InAppFragment
import phosphorus.appusage.limits.edit.EditLimitFragment
import phosphorus.appusage.settings.SupportUsFragment
import phosphorus.appusage.stats.StatisticsFragment
import phosphorus.appusage.stats.UsageStatsWrapper
import phosphorus.appusage.stats.timeRange.RangeType
import phosphorus.appusage.stats.timeRange.TimeRangeDecorator
import phosphorus.appusage.urlrestriction.UrlRestrictionActivity
import phosphorus.appusage.utils.MyAccessibilityService
import phosphorus.appusage.utils.PrefUtils

/**
 * The launcher: the app's tabs, and the range and date that the statistics show. A user who has not seen
 * the first-run screens is sent to them, one who lacks a permission to the restore screen.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Stepped by whole days, weeks or months; onDateForward never moves it past today.
     */
    var currentDate: LocalDate = LocalDate.now()
    val timeRangeDecorator = TimeRangeDecorator()
    /**
     * Stored in timeRangeDecorator itself, so the decorator and this activity always report the
     * same range.
     */
    var selectedRangeType: RangeType
        get() = timeRangeDecorator.rangeType
        set(value) {
            timeRangeDecorator.rangeType = value
        }
    private val datePickerInterfaces = mutableListOf<DatePickerInterface>()

    val spinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Spinner positions equal RangeType ordinals, so selecting the range already in use
            // notifies nobody.
            if (position == selectedRangeType.ordinal) return
            selectedRangeType = RangeType.values()[position]
            notifyDatePickers()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!SharedPreferencesUtil.isOnboardingSeen(this)) {
            startActivity(Intent(this, WelcomeActivity::class.java))
            // Finishing and returning means no layout or tab is set up behind the welcome screen.
            finish()
            return
        }
        // A returning user whose overlay permission or usage access was taken back gets the restore screen.
        if (!Settings.canDrawOverlays(this) || !hasUsageStatsPermission(this)) {
            startActivity(Intent(this, WelcomeActivity::class.java).putExtra("RESTORE", true).putExtra("FIRST_INSTALL", false))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        // The limit-reminders promo, once, while the accessibility service is off.
        if (!MyAccessibilityService.isAccessibilitySettingsOn(this) && !PrefUtils.isASPromoSeen(this)) startActivity(Intent(this, ASOnboardingFlow::class.java))
        val navigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        navigation.setOnItemSelectedListener { showTab(it.itemId) }
        // Setting the selected id fires the listener above, so the first tab is shown through
        // showTab. With no extra, the statistics tab opens.
        navigation.selectedItemId = intent.getIntExtra(FRAGMENT_ID, R.id.menu_stats)
        openFeature(intent)
    }

    /** FEATURE_ROUTER "VIDEO_LIMITER" opens the video limiter sheet. */
    private fun openFeature(intent: Intent) {
        if (intent.getStringExtra("FEATURE_ROUTER") == "VIDEO_LIMITER") {
            FeatureBottomSheetFragment.newInstance("VIDEO_LIMITER").show(supportFragmentManager, "VIDEO_LIMITER")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent current for anything that reads it later.
        setIntent(intent)
        // Only an intent that names a tab switches it; otherwise the current tab stays.
        if (intent.hasExtra(FRAGMENT_ID)) {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = intent.getIntExtra(FRAGMENT_ID, R.id.menu_stats)
        }
        openFeature(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_options, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_support -> SupportUsFragment().show(supportFragmentManager, "SupportUs")
            // The activity's one BillingViewModel, whose premium state the ad-bearing fragments observe.
            R.id.menu_premium -> ViewModelProvider(this)[BillingViewModel::class.java].purchaseItem(this)
            R.id.menu_urls -> startActivity(Intent(this, UrlRestrictionActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showTab(itemId: Int): Boolean {
        val fragment: Fragment = when (itemId) {
            R.id.menu_web -> InAppFragment.newInstance()
            R.id.menu_limits -> EditLimitFragment.newInstance()
            else -> StatisticsFragment.newInstance()
        }
        // replace drops the previous tab's fragment, so each switch builds a fresh one.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        return true
    }

    fun addDatePickerInterface(listener: DatePickerInterface) {
        // Listeners are kept in the order they were added. Adding one twice makes it notified
        // twice, and -= removes one occurrence.
        datePickerInterfaces += listener
    }

    fun removeDatePickerInterface(listener: DatePickerInterface) {
        datePickerInterfaces -= listener
    }

    private fun notifyDatePickers() {
        // Iterates over a copy, so a listener may add or remove listeners while it is being
        // notified.
        datePickerInterfaces.toList().forEach { it.onSelectedTimeRangePosChanged(selectedRangeType, currentDate) }
    }

    fun onDateBack() {
        currentDate = step(-1)
        notifyDatePickers()
    }

    /**
     * Never past today.
     */
    fun onDateForward() {
        val next = step(1)
        // For example, with WEEK and a date three days ago, one step forward lands four days
        // ahead, so the date is set to today instead.
        currentDate = if (next.isAfter(LocalDate.now())) LocalDate.now() else next
        notifyDatePickers()
    }

    /**
     * Joda's plusMonths clamps to the month's last day, so 31 January plus one month gives the
     * last day of February.
     */
    private fun step(units: Int): LocalDate = when (selectedRangeType) {
        RangeType.DAY -> currentDate.plusDays(units)
        RangeType.WEEK -> currentDate.plusWeeks(units)
        RangeType.MONTH -> currentDate.plusMonths(units)
    }

    fun startGroupDetail(categoryName: String) {
        // The title reads as the list names the group ("Video"); the extra keeps the enum name.
        startActivity(detailIntent(AppCategory.valueOf(categoryName).readableName).putExtra(AppDetailActivity.CATEGORY, categoryName))
    }

    fun startAppDetail(wrapper: UsageStatsWrapper) {
        startActivity(detailIntent(wrapper.appName).putExtra(AppDetailActivity.PACKAGE_NAME, wrapper.packageName))
    }

    /**
     * The range is passed as its ordinal and the date as LocalDate's ISO string, yyyy-MM-dd.
     */
    private fun detailIntent(title: String) = Intent(this, AppDetailActivity::class.java)
        .putExtra(AppDetailActivity.TITLE, title)
        .putExtra(AppDetailActivity.RANGE_TYPE, selectedRangeType.ordinal)
        .putExtra(AppDetailActivity.DATE, currentDate.toString())

    companion object {
        const val FRAGMENT_ID = "FRAGMENT_ID"
    }
}
