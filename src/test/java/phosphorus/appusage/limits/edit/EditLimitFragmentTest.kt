/*
 * Drives the limits tab of MainActivity under Robolectric. Each test opens the tab with onboarding
 * marked seen and permissions granted, finds a row in the recycler view by its title, taps it to
 * bring up the DurationPicker fragment and presses that fragment's buttons. Results are checked in
 * two places: the AppDatabase limit, read through awaitValue, and the row's limit text, polled
 * with awaitTrue because the work finishes over later looper turns. The last test goes on from a
 * stored total limit to the accessibility service and the overlay it adds through the window
 * manager, then removes that limit itself.
 */
package phosphorus.appusage.limits.edit

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import phosphorus.appusage.R
import phosphorus.appusage.UsageTestData.awaitValue
import phosphorus.appusage.UsageTestData.MINUTE
import phosphorus.appusage.UsageTestData.grantPermissions
import phosphorus.appusage.UsageTestData.installApp
import phosphorus.appusage.UsageTestData.session
import phosphorus.appusage.limits.DurationPicker
import phosphorus.appusage.main.MainActivity
import phosphorus.appusage.model.AppLimit
import phosphorus.appusage.storage.AppDatabase
import phosphorus.appusage.utils.MyAccessibilityService
import java.time.Duration

/**
 * The screen is 4000dp tall so the recycler view lays out many rows at once; row() only sees
 * laid-out children, and openTab waits for more than ten of them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h4000dp")
class EditLimitFragmentTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Puts the onboarding flag back, so a later test in this JVM starts as a new user unless
        // it sets the flag again.
        SharedPreferencesUtil.setOnboardingSeen(context, false)
    }

    /**
     * Polls up to 200 times, sleeping 20 ms and running the main looper's pending tasks after each
     * failed check, so it waits about 4 s at most. Once the check passes, the remaining turns only
     * re-evaluate it. The final assertEquals turns a timeout into a failed assertion instead of a
     * silent return.
     */
    private fun awaitTrue(check: () -> Boolean) {
        repeat(200) { if (!check()) Thread.sleep(20).also { shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(true, check())
    }

    private fun MainActivity.row(title: String): View {
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        // single() fails unless exactly one laid-out row carries the title, so a duplicate title
        // or a row that is not laid out fails the test here.
        return (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.title).text == title }
    }

    private fun MainActivity.openPicker(row: View): View {
        row.performClick()
        // Idles the main looper so the click's fragment transaction commits before the fragment
        // manager is searched.
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one DurationPicker may be attached, so a caller must dismiss the previous picker
        // before opening another one.
        val picker = supportFragmentManager.fragments.filterIsInstance<DurationPicker>().single()
        return picker.requireView()
    }

    private fun openTab(): MainActivity {
        SharedPreferencesUtil.setOnboardingSeen(context, true)
        grantPermissions()
        // FRAGMENT_ID selects the limits menu item, so the activity opens on this tab instead of
        // its default one.
        val intent = Intent(context, MainActivity::class.java).putExtra(MainActivity.FRAGMENT_ID, R.id.menu_limits)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Waits for more than ten rows, so the app list has loaded before any test looks up a row
        // by its title.
        awaitTrue { activity.findViewById<RecyclerView>(R.id.recycler_view).childCount > 10 }
        return activity
    }

    @Test
    fun settingOneHourAndAHalfOnAnAppStoresItAndRemoveDeletesIt() {
        installApp("tap.app")
        val activity = openTab()
        // Taken before any change, so awaitValue can wait for the values the DAO emits after the
        // picker's buttons are pressed.
        val limit = AppDatabase.get(context).appDao().getAppLimit("tap.app")

        val picker = activity.openPicker(activity.row("App tap.app"))
        picker.findViewById<NumberPicker>(R.id.hour).value = 1
        picker.findViewById<NumberPicker>(R.id.min).value = 30
        picker.findViewById<View>(R.id.btn_set).performClick()
        // 1 h and 30 min give (60 + 30) × 60 000 = 5 400 000 ms, the value the stored limit must
        // reach.
        assertEquals(5_400_000L, limit.awaitValue { it?.limit == 5_400_000L }!!.limit)
        awaitTrue { activity.row("App tap.app").findViewById<TextView>(R.id.limit).text == "1 h 30 min" }
        // Dismisses the first picker, so the next openPicker call finds a single DurationPicker.
        picker.findViewById<View>(R.id.btn_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        activity.openPicker(activity.row("App tap.app")).findViewById<View>(R.id.btn_remove).performClick()
        // Removing the limit makes the DAO yield null, and the row's limit text then becomes
        // empty.
        limit.awaitValue { it == null }
        awaitTrue { activity.row("App tap.app").findViewById<TextView>(R.id.limit).text == "" }
    }

    @Test
    fun aDeniedNotificationPermissionsDoneWaitsForNotificationsThenOpensTheVideoLimiter() {
        installApp("ask.app")
        val activity = openTab()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // With notifications off and the notification dialog not yet marked shown, pressing Set
        // leads to a runtime permission request instead of a plain save.
        notifications.setNotificationsEnabled(false)
        SharedPreferencesUtil.setNotificationDialogShown(context, false)
        activity.openPicker(activity.row("App ask.app")).findViewById<View>(R.id.btn_set).performClick()
        awaitTrue { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the recorded request as denied, which leads to the dialog whose Done button is
        // pressed next.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        // Drains nextStartedActivity until it returns null, so each call lists only the activities
        // started since the previous call.
        val started = { generateSequence { shadowOf(activity).nextStartedActivity }.toList() }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_done).performClick()
        // The first activity started after Done is the app's notification settings screen.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started().first().action)
        notifications.setNotificationsEnabled(true)
        // Advances the main looper's clock by 500 ms, so the delayed work that waits for
        // notifications runs after they are enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(true, started().any { it.getStringExtra("FEATURE_ROUTER") == "VIDEO_LIMITER" })
    }

    @Test
    fun theTotalRowsLimitStartedPutsUpTheLimitOverlayOnAnAppWithoutALimitOfItsOwn() {
        installApp("free.app")
        // A 3-minute session that started 5 minutes ago gives free.app usage today without any
        // limit of its own.
        session("free.app", System.currentTimeMillis() - 5 * MINUTE, 3)
        val activity = openTab()
        val total = activity.findViewById<View>(R.id.total)
        // The total row is a separate view outside the recycler view, titled with the
        // total_daily_usage string.
        assertEquals(context.getString(R.string.total_daily_usage), total.findViewById<TextView>(R.id.title).text.toString())

        val picker = activity.openPicker(total)
        // The hour wheel keeps its value and the minute wheel is set to 1, so the total limit
        // becomes one MINUTE.
        picker.findViewById<NumberPicker>(R.id.min).value = 1
        picker.findViewById<View>(R.id.btn_set).performClick()
        // The total limit is stored under the package name "total", not under any app's package.
        AppDatabase.get(context).appDao().getAppLimit("total").awaitValue { it == AppLimit("total", MINUTE, true, false) }
        awaitTrue { total.findViewById<TextView>(R.id.limit).text == "1 min" }

        val service = Robolectric.buildService(MyAccessibilityService::class.java).create()
        // A window-state change reporting free.app acts as if that app came to the front, with
        // only the total limit to apply.
        service.get().onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = "free.app" })
        // Collects the views added through the window manager that hold a notNow text view, which
        // are the limit overlays.
        val overlays = { Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java)).views.mapNotNull { it.findViewById<TextView>(R.id.notNow) } }
        awaitTrue { overlays().isNotEmpty() }
        // Runs a further minute of the main looper's scheduled work before the overlay text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        // The message pairs the 1-minute total limit with the 3 minutes from the session above,
        // and exactly one overlay may be showing.
        assertEquals("Your limit is 1 min and you have used 3 min today.", overlays().single().text.toString())
        service.destroy()
        // The database instance outlives a test in this JVM, and the total would limit every later test's apps.
        Thread { AppDatabase.get(context).appDao().removeAppLimit("total") }.apply { start(); join() }
    }
}
