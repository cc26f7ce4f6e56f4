/*
 * Runs MyAccessibilityService against stored app limits and checks whether it adds a limit overlay
 * to the window manager. open installs an app, logs three minutes of its use ending two minutes
 * ago, and stores the limit. It then allows overlays, creates the service, sends it a window-state
 * change for that app, and polls for an overlay. overlays lists the views added through the shadow
 * window manager, and tearDown destroys the service a test created.
 */
package phosphorus.appusage.utils

import android.os.Looper
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import com.quadetra.artemis.R
import com.quadetra.boundrys.artemis.ArtemisExtRule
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import phosphorus.appusage.UsageTestData.MINUTE
import phosphorus.appusage.UsageTestData.installApp
import phosphorus.appusage.UsageTestData.session
import phosphorus.appusage.model.AppLimit
import phosphorus.appusage.storage.AppDatabase
import phosphorus.appusage.urlrestriction.ForegroundNotificationService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyAccessibilityServiceTest {
    @get:Rule val artemis = ArtemisExtRule()
    /**
     * Null until open creates the service, so tearDown destroys only a service a test actually
     * started.
     */
    private var controller: ServiceController<MyAccessibilityService>? = null
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        controller?.destroy()
    }

    private fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java)).views

    /** Starts the service with [limit] stored, after three minutes of use today, and opens [apk]. */
    private fun open(apk: String, limit: AppLimit) {
        installApp(apk)
        // The session starts five minutes ago and lasts three minutes, so today's use is three
        // minutes, as the overlay text asserts.
        session(apk, System.currentTimeMillis() - 5 * MINUTE, 3)
        // The insert runs on a separate thread and join waits for it, so the limit is stored
        // before the service sees the event.
        AppDatabase.get(context).appDao().let { dao -> Thread { dao.insertAppLimit(limit) }.apply { start(); join() } }
        ShadowSettings.setCanDrawOverlays(true)
        controller = Robolectric.buildService(MyAccessibilityService::class.java).create()
        controller!!.get().onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = apk })
        // Allows up to 100 rounds of 50 ms, about five seconds, for an overlay to appear, idling
        // the main looper each round. Where no overlay is expected, the whole wait passes.
        repeat(100) { if (overlays().isEmpty()) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idle() } }
    }

    @Test
    fun anAppPastItsEnabledLimitTodayGetsTheLimitOverlay() {
        open("limited.app", AppLimit("limited.app", MINUTE, true))

        // Moving the clock forward a minute runs any delayed work before the single overlay's text
        // is read. The text reports the 1-minute limit against the 3 minutes used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals("Your limit is 1 min and you have used 3 min today.",
            overlays().single().findViewById<TextView>(R.id.notNow).text.toString())
    }

    @Test
    fun aLimitTheScreensSwitchedOffBlocksNothing() {
        // Switching this limit off through ForegroundNotificationService before opening the app
        // leaves no overlay, even though 3 minutes exceed the 1-minute limit.
        ForegroundNotificationService.updateAppLimit("switched.app", false)
        open("switched.app", AppLimit("switched.app", MINUTE, true))

        assertTrue(overlays().isEmpty())
    }

    @Test
    fun aLimitNotYetPassedBlocksNothing() {
        // Ten minutes are allowed against three used, so no overlay appears.
        open("roomy.app", AppLimit("roomy.app", 10 * MINUTE, true))

        assertTrue(overlays().isEmpty())
    }
}
