/*
 * Drives the welcome screen under Robolectric through two stages: the terms stage, reached from
 * the launcher, and the permission stage, opened with the FIRST_INSTALL and SECOND extras. Each
 * test builds the activity from an intent and binds its layout through binding. It advances the
 * main looper's clock with idle so that timed text and permission checks run, and it reads what
 * the screen started through the activity's shadow. setUsageAccess sets the usage-stats app-op to
 * ignored before each test and to allowed mid-test, while the overlay grant is toggled through
 * ShadowSettings.
 */
package phosphorus.appusage.main

import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import phosphorus.appusage.R
import phosphorus.appusage.databinding.ActivityWelcomeBinding
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * setup() runs create, start and resume, so the screen's setup and its first posted work are
     * done before the test looks at it.
     */
    private fun start(intent: Intent): WelcomeActivity =
        Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup().get()

    /** A new user's first start, from the launcher. */
    private fun fromLauncher(): WelcomeActivity {
        // The launcher intent goes to MainActivity, and the welcome screen is built from what
        // MainActivity then starts. These tests therefore rely on MainActivity sending a user who
        // has not finished onboarding to this screen.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        return start(shadowOf(main).nextStartedActivity)
    }

    /**
     * Binds the first child of the content frame, which is the view the activity set. This gives
     * typed access to its rows and buttons without the activity's own binding.
     */
    private fun binding(activity: Activity) = ActivityWelcomeBinding.bind(
        activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
    )

    /**
     * Moves the main looper's clock forward and runs every message posted up to that time. The
     * timed typing and the permission checks in these tests move forward only through this call.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The permission step, as the intro's Continue opens it. */
    private fun permissionStep() = start(
        Intent().putExtra("FIRST_INSTALL", true).putExtra("SECOND", true)
    )

    /**
     * Writes the usage-stats mode for this app's uid and package into the shadow AppOpsManager, so
     * a later usage-access check sees that mode.
     */
    private fun setUsageAccess(mode: Int) {
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, mode)
    }

    /** A new user: no overlay permission (Robolectric's default) and no usage access. */
    @Before
    fun noUsageAccess() = setUsageAccess(AppOpsManager.MODE_IGNORED)

    /** The settings' store outlives a test in this JVM. */
    @After
    fun forgetOnboarding() {
        SharedPreferencesUtil.setOnboardingSeen(context, false)
    }

    @Test
    fun firstStartTypesTheTitle() {
        val activity = fromLauncher()
        val title = activity.findViewById<TextView>(R.id.title)

        // After one second at most one character of the title is shown, and after ten seconds the
        // whole title string is. So the text appears over time rather than being set at once.
        idle(1)
        assertTrue(title.text.length <= 1)
        idle(10)
        assertEquals(activity.getString(R.string.onboarding_title), title.text.toString())
    }

    @Test
    fun getStartedOpensTheIntroOnlyOnceTheTermsBoxIsTicked() {
        val activity = fromLauncher()
        val binding = binding(activity)

        // With the terms box unticked, the click starts nothing.
        binding.getStarted.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        // Ticking the box first lets the same click start OnboardingActivity.
        binding.checkBox.performClick()
        binding.getStarted.performClick()
        assertEquals(OnboardingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun permissionStepTypesItsTextAndWaitsWithContinueDisabled() {
        val activity = permissionStep()
        val binding = binding(activity)

        // Ten seconds lets the permission-stage title finish appearing before its text is
        // compared.
        idle(10)
        assertEquals(activity.getString(R.string.onboarding_permissions), activity.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(activity.getString(R.string.continue_text), binding.getStarted.text.toString())
        // Continue stays disabled because both permissions are missing: usage access is ignored
        // from @Before, and overlays are not granted.
        assertFalse(binding.getStarted.isEnabled)
        assertEquals(activity.getString(R.string.display_over_other_apps), binding.first.title.text.toString())
        assertEquals(activity.getString(R.string.app_usage), binding.second.title.text.toString())
        assertEquals(View.VISIBLE, binding.first.root.visibility)
        assertEquals(View.VISIBLE, binding.second.root.visibility)
    }

    @Test
    fun grantedPermissionsBringTheScreenBackTickedWithContinueEnabled() {
        val activity = permissionStep()
        val binding = binding(activity)

        // The overlay row opens the system overlay settings for this package with
        // startActivityForResult, so a refusal can come back as a result.
        binding.first.firstPermission.performClick()
        val overlayScreen = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlayScreen.action)
        assertEquals("package:" + activity.packageName, overlayScreen.dataString)

        // The usage row opens usage-access settings with a plain start, so no result comes back
        // and the screen has to notice the grant by checking again.
        binding.second.firstPermission.performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Granting both permissions and advancing one second lets the screen's check see the
        // grants and relaunch the screen with RESTORE set.
        ShadowSettings.setCanDrawOverlays(true)
        setUsageAccess(AppOpsManager.MODE_ALLOWED)
        idle(1)
        val restore = shadowOf(activity).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, restore.component!!.className)
        assertTrue(restore.getBooleanExtra("RESTORE", false))

        // Started from that intent, the screen shows both rows ticked and Continue enabled with
        // its usual label.
        val restored = start(restore)
        val restoredBinding = binding(restored)
        assertTrue(restoredBinding.first.checkbox.isChecked)
        assertTrue(restoredBinding.second.checkbox.isChecked)
        assertTrue(restoredBinding.getStarted.isEnabled)
        assertEquals(restored.getString(R.string.continue_text), restoredBinding.getStarted.text.toString())

        // Continue then opens OnboardingActivity. VIDEO is read with a default of true, so the
        // assertion passes only when the extra is present and false.
        restoredBinding.getStarted.performClick()
        val next = shadowOf(restored).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("VIDEO", true))
    }

    @Test
    fun restoreModeGreysTheMissingRowsAndKeepsContinueDisabled() {
        // In restore mode with neither permission granted, no row is ticked, Continue is disabled,
        // and clicking it starts nothing.
        val restored = start(Intent().putExtra("RESTORE", true).putExtra("FIRST_INSTALL", false))
        val binding = binding(restored)

        assertFalse(binding.first.checkbox.isChecked)
        assertFalse(binding.second.checkbox.isChecked)
        assertFalse(binding.getStarted.isEnabled)
        binding.getStarted.performClick()
        assertNull(shadowOf(restored).nextStartedActivity)
    }

    @Test
    fun restoreModeWithBothPermissionsGoesToTheMainScreen() {
        // With both permissions already granted, the restore-mode screen goes straight on: it
        // starts MainActivity and records onboarding as seen.
        ShadowSettings.setCanDrawOverlays(true)
        setUsageAccess(AppOpsManager.MODE_ALLOWED)

        val restored = start(Intent().putExtra("RESTORE", true).putExtra("FIRST_INSTALL", false))

        assertEquals(MainActivity::class.java.name, shadowOf(restored).nextStartedActivity.component!!.className)
        assertTrue(SharedPreferencesUtil.isOnboardingSeen(restored))
    }

    @Test
    fun refusedOverlayPermissionShowsPermissionDenied() {
        // The overlay request is answered with RESULT_CANCELED, and the screen responds with an
        // AlertDialog titled permission_denied.
        val activity = permissionStep()
        binding(activity).first.firstPermission.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.permission_denied), shadowOf(dialog).title)
    }

    @Test
    fun aLeftPermissionStepStopsWaitingForTheGrant() {
        // SECOND alone opens the permission stage. After the usage row is clicked, the activity is
        // paused, stopped and destroyed. The one-second idle and the clearing of started
        // activities then drop the settings intent and anything that was already pending.
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java, Intent().putExtra("SECOND", true)).setup()
        val activity = controller.get()
        binding(activity).second.firstPermission.performClick()
        controller.pause().stop().destroy()
        idle(1)
        shadowOf(activity).clearNextStartedActivities()

        // A grant made after destruction, given one more second, starts nothing, so the screen
        // stops waiting for usage access when the activity is destroyed.
        setUsageAccess(AppOpsManager.MODE_ALLOWED)
        idle(1)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
