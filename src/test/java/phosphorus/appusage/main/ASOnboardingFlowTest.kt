/*
 * Tests ASOnboardingFlow, the screen that promotes the accessibility service. The tests cover when
 * MainActivity sends a returning user there, what its skip and enable buttons do, and how it
 * returns on resume once the service is listed as enabled. Activities are built with Robolectric
 * and checked through the intents they start and the flags read through SharedPreferencesUtil,
 * which forgetSettings clears after each test.
 */
package phosphorus.appusage.main

import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import phosphorus.appusage.UsageTestData.grantPermissions
import phosphorus.appusage.databinding.ActivityPermissionAcceptBinding

@RunWith(RobolectricTestRunner::class)
class ASOnboardingFlowTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The settings' store outlives a test in this JVM. */
    @After
    fun forgetSettings() {
        SharedPreferencesUtil.setOnboardingSeen(context, false)
        SharedPreferencesUtil.setLimitRemindersEnabled(context, false)
    }

    /**
     * setup() runs create, start and resume, with no intent extras.
     */
    private fun start() = Robolectric.buildActivity(ASOnboardingFlow::class.java).setup().get()

    /**
     * The first child of the content view is the layout the activity set, so binding it gives the
     * tests its buttons.
     */
    private fun binding(activity: ASOnboardingFlow) = ActivityPermissionAcceptBinding.bind(
        activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
    )

    @Test
    fun aReturningUserWithTheServiceOffSeesThePromoOnce() {
        SharedPreferencesUtil.setOnboardingSeen(context, true)
        grantPermissions()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)

        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        // With onboarding seen and permissions granted, the first launch from the launcher starts
        // the promo.
        val promo = shadowOf(main).nextStartedActivity
        assertEquals(ASOnboardingFlow::class.java.name, promo.component!!.className)
        // Runs the promo screen once, as the user would see it after being sent there.
        Robolectric.buildActivity(ASOnboardingFlow::class.java, promo).setup()

        val again = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        // After the promo has been shown once, a second launch starts no activity.
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun skipTurnsRemindersOffAndGoesToTheMainScreen() {
        val activity = start()
        // Reminders are switched on first, so the assertion below shows that skipping turns them
        // off.
        SharedPreferencesUtil.setLimitRemindersEnabled(activity, true)

        binding(activity).skipAs.performClick()

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(SharedPreferencesUtil.isLimitRemindersEnabled(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun enableShowsTheRemindersDialogWhoseOkOpensAccessibilitySettings() {
        val activity = start()

        binding(activity).enableAs.performClick()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The positive button of the reminders dialog opens accessibility settings once the main
        // looper has run the click's posted work.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun withTheServiceOnThePromoReturnsToTheMainScreenWithRemindersOn() {
        // Stops before resume so the service can be listed as enabled before onResume runs.
        val controller = Robolectric.buildActivity(ASOnboardingFlow::class.java).create().start()
        val activity = controller.get()
        // The value names this package's MyAccessibilityService component in the secure setting's
        // package/class form.
        Settings.Secure.putString(
            activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            activity.packageName + "/phosphorus.appusage.utils.MyAccessibilityService"
        )

        // On resume the screen finds the service enabled and goes to MainActivity with reminders
        // on.
        controller.resume()

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(SharedPreferencesUtil.isLimitRemindersEnabled(activity))
    }
}
