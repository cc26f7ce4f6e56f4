/*
 * Robolectric UI tests for MainActivity's in-app tab, whose two RecyclerViews hold rows of
 * SwitchCompat options. switches() collects every switch, toggle clicks one by its text, and
 * awaitStored polls the library's stored state until it matches. With the accessibility service
 * on, toggles enable Politics and YouTube Shorts blocking. A simulated Shorts window sent to
 * MyAccessibilityService then shows the limit overlay. With the service off, a toggle opens a
 * VideoBottomSheetFragment that sends the user to accessibility settings. Once the service is on,
 * the fragment's poller brings the app back to the tab.
 */
package phosphorus.appusage.limits

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.quadetra.boundrys.artemis.Artemis
import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.behavior.violations.PlatformViolations
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import phosphorus.appusage.R
import phosphorus.appusage.UsageTestData.grantPermissions
import phosphorus.appusage.main.MainActivity
import phosphorus.appusage.main.VideoBottomSheetFragment
import phosphorus.appusage.utils.MyAccessibilityService

/**
 * The tall screen lets RecyclerView lay out every row, since switches() sees only created children
 * and openTab waits for five switches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class InAppFragmentTest {
    @get:Rule val artemis = ArtemisExtRule()
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        SharedPreferencesUtil.setOnboardingSeen(context, false)
    }

    private fun accessibility(on: Boolean) {
        val service = ComponentName(context, MyAccessibilityService::class.java).flattenToString()
        // An empty value means no service is enabled.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, if (on) service else "")
    }

    /** Opens the in-app tab and waits until its two lists show their switches. */
    private fun openTab(): MainActivity {
        SharedPreferencesUtil.setOnboardingSeen(context, true)
        grantPermissions()
        // FRAGMENT_ID chooses the in-app tab when the activity starts.
        val intent = Intent(context, MainActivity::class.java).putExtra(MainActivity.FRAGMENT_ID, R.id.menu_web)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Waits up to 200 tries 20 ms apart until at least five switches exist.
        repeat(200) { if (switches(activity).size < 5) Thread.sleep(20).also { shadowOf(Looper.getMainLooper()).idle() } }
        return activity
    }

    /**
     * A missing list adds nothing. Each row's options children are cast to SwitchCompat, so any
     * other view type there would throw.
     */
    private fun switches(activity: MainActivity): List<SwitchCompat> = listOf(R.id.recycler_view1, R.id.recycler_view).flatMap { id ->
        val list = activity.findViewById<RecyclerView>(id) ?: return@flatMap emptyList()
        (0 until list.childCount).flatMap { row ->
            val options = list.getChildAt(row).findViewById<android.view.ViewGroup>(R.id.options)
            (0 until options.childCount).map { options.getChildAt(it) as SwitchCompat }
        }
    }

    private fun MainActivity.toggle(text: String) {
        // single throws if no switch, or more than one, has this text.
        switches(this).single { it.text == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T> awaitStored(expected: T, read: suspend () -> T) = runBlocking {
        var value = read()
        // Rereads up to 100 times 50 ms apart, about five seconds, idling the looper before each
        // read.
        repeat(100) { if (value != expected) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idle(); value = read() } }
        assertEquals(expected, value)
    }

    @Test
    fun withTheServiceOnTogglesEnablePoliticsAndBlockYouTubeShorts() {
        accessibility(true)
        // Created directly, after the setting above already names this service as enabled.
        val blocker = Robolectric.buildService(MyAccessibilityService::class.java).create()
        // The library's overlays: the windows with its typed text, beside the activity's own.
        val overlays = { Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java)).views.mapNotNull { it.findViewById<TextView>(R.id.notNow) } }
        // A YouTube Shorts window with a like count, shown to the declared service.
        val showShort = {
            val root = AccessibilityNodeInfo.obtain()
            listOf("like this video along with 12 other people", "Search").forEach {
                // Each child node carries one text as its content description, under a single
                // root.
                shadowOf(root).addChild(AccessibilityNodeInfo.obtain().apply { contentDescription = it })
            }
            shadowOf(blocker.get()).setRootInActiveWindow(root)
            blocker.get().onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED).apply { packageName = PlatformViolations.youtubeApk })
        }
        // The tab is opened only after the service exists, with nothing yet enabled.
        val activity = openTab()
        val service = Artemis.getInstance(context).service
        showShort()
        // Nothing is enabled yet, so the Short shows no overlay.
        assertTrue(overlays().isEmpty())

        activity.toggle("Block political content")
        awaitStored(true) { service.getCategoryToBlock("Politics")!!.enabled }
        activity.toggle("Block Shorts")
        awaitStored(true) { service.getAllVideoForegroundLimiters().single { it.id == PlatformViolations.youtubeApk }.enabled }
        // Only Politics was toggled, so other categories stay off.
        assertEquals(false, runBlocking { service.getCategoryToBlock("Adult Content")!!.enabled })

        // Keeps resending the window, up to 100 times 50 ms apart, because the stored toggle
        // reaches the service asynchronously.
        repeat(100) { if (overlays().isEmpty()) Thread.sleep(50).also { showShort() } }
        // A minute of looper time runs any delayed work before the overlay's text is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        assertEquals("You have reached your limit for Youtube Videos.", overlays().single().text.toString())
        // Destroying the service ends its lifecycle before the next test.
        blocker.destroy()
    }

    @Test
    fun withTheServiceOffTheSheetSendsTheUserToTheAccessibilitySettings() {
        accessibility(false)
        val activity = openTab()

        // With the service off, this toggle opens the sheet instead of enabling the limiter.
        activity.toggle("Block Reels")
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<VideoBottomSheetFragment>().single()
        sheet.requireView().findViewById<Button>(R.id.btn_settings).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Reels blocking stays off while the user is sent to settings.
        assertEquals(false, runBlocking { Artemis.getInstance(context).service.getAllVideoForegroundLimiters().single { it.id == PlatformViolations.reelsApk }.enabled })

        // The fragment's poller brings the app back on this tab once the service is on.
        accessibility(true)
        // One second of looper time gives the poller a chance to see the service enabled.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The return intent is started from the application, not from the activity.
        val back = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(R.id.menu_web, back.getIntExtra(MainActivity.FRAGMENT_ID, 0))
    }
}
