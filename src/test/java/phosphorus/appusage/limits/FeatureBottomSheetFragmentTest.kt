/*
 * Robolectric UI tests for FeatureBottomSheetFragment shown over MainActivity, with outcomes
 * checked in the library's stored blocking state through the Artemis service. The keyword sheet
 * test picks a category in the picker dialog and then removes it. It goes through Set with
 * notifications off, once granted and once denied, and ends with the overlay-permission row. The
 * video limiter test opens its sheet through the FEATURE_ROUTER extra and switches YouTube on and
 * off. UI updates and stored writes arrive asynchronously, so checks poll while idling the main
 * looper. Onboarding is marked seen for each launch and reset after each test.
 */
package phosphorus.appusage.limits

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quadetra.boundrys.artemis.Artemis
import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.behavior.violations.PlatformViolations
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import phosphorus.appusage.R
import phosphorus.appusage.UsageTestData.grantPermissions
import phosphorus.appusage.main.MainActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeatureBottomSheetFragmentTest {
    @get:Rule val artemis = ArtemisExtRule()
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read goes through Artemis.getInstance again.
     */
    private val service get() = Artemis.getInstance(context).service

    @After
    fun tearDown() {
        // Undoes the flag that launch sets.
        SharedPreferencesUtil.setOnboardingSeen(context, false)
    }

    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)): MainActivity {
        // Both are in place before setup() drives the activity through its lifecycle.
        SharedPreferencesUtil.setOnboardingSeen(context, true)
        grantPermissions()
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun awaitTrue(check: () -> Boolean) {
        // Up to 200 tries 20 ms apart, about four seconds, idling the main looper between tries.
        // The final assert fails if the check never passes.
        repeat(200) { if (!check()) Thread.sleep(20).also { shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(true, check())
    }

    @Test
    fun theKeywordSheetsDialogSavesTheChosenCategoriesUnderTheirStoredNamesAndRemoveSwitchesThemOff() {
        val activity = launch()
        FeatureBottomSheetFragment.newInstance("SOCIAL").show(activity.supportFragmentManager, "sheet")
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("sheet")!!.requireView()
        val picker = sheet.findViewById<TextView>(R.id.textViewNumberPicker)
        // The picker starts with this prompt, which means no category is chosen yet.
        awaitTrue { picker.text == "Tap to select categories" }

        picker.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // The dialog lists two category rows. Only the one headed "Politics" is checked.
        awaitTrue { list.childCount == 2 }
        (0 until 2).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.header_2).text == "Politics" }
            .findViewById<CheckBox>(R.id.checkbox).performClick()
        // Closing the dialog applies the choice, so the picker label shows the chosen category.
        dialog.findViewById<View>(R.id.btn_close).performClick()

        assertEquals("Politics", picker.text.toString())
        awaitTrue { runBlocking { service.getCategoryToBlock("Politics")!!.enabled } }
        // The other category stays unselected.
        assertEquals(false, runBlocking { service.getCategoryToBlock("Adult Content")!!.selected })

        awaitTrue { sheet.findViewById<View>(R.id.btn_remove).isEnabled }
        sheet.findViewById<View>(R.id.btn_remove).performClick()
        // Remove switches the category off but keeps it selected, so a later Set can switch it
        // back on.
        awaitTrue { runBlocking { service.getCategoryToBlock("Politics")!!.let { !it.enabled && it.selected } } }

        // With notifications off, Set asks for them first; their grant switches the chosen categories back on.
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // Clearing this flag makes Set go through the notification request again.
        SharedPreferencesUtil.setNotificationDialogShown(context, false)
        sheet.findViewById<View>(R.id.btn_set).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // The permission result is delivered straight to the activity as if the system had
        // answered.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        awaitTrue { runBlocking { service.getCategoryToBlock("Politics")!!.enabled } }

        // A denial shows the settings prompt; after its Done the sheet waits for notifications, then opens the video limiter.
        val started = { generateSequence { shadowOf(activity).nextStartedActivity }.toList() }
        // Notifications are still off, so Set requests the permission again.
        sheet.findViewById<View>(R.id.btn_set).performClick()
        val again = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // After a denial, Done on the settings prompt opens the app's notification settings.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_done).performClick()
        // started drains the started intents, so its later call sees only intents started after
        // this one.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started().first().action)
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        // Half a second of looper time lets the sheet see notifications on and start the video
        // limiter route.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(true, started().any { it.getStringExtra("FEATURE_ROUTER") == "VIDEO_LIMITER" })

        // Without the overlay permission the sheet shows the row that asks for it.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.title4).visibility)
        // Overlays are now off, and a second sheet is shown under its own tag.
        ShadowSettings.setCanDrawOverlays(false)
        FeatureBottomSheetFragment.newInstance("SOCIAL").show(activity.supportFragmentManager, "no overlays")
        shadowOf(Looper.getMainLooper()).idle()
        // The first sheet's row stays hidden because overlays were allowed when it was created.
        val row = activity.supportFragmentManager.findFragmentByTag("no overlays")!!.requireView().findViewById<TextView>(R.id.title4)
        assertEquals(View.VISIBLE, row.visibility)
        assertEquals(context.getString(R.string.display_over_other_apps), row.text.toString())
    }

    @Test
    fun theVideoLimiterSheetShowsTheSelectedLimiterAndSetAndRemoveSwitchIt() {
        // This extra makes MainActivity show the sheet under the "VIDEO_LIMITER" tag.
        val activity = launch(Intent(context, MainActivity::class.java).putExtra("FEATURE_ROUTER", "VIDEO_LIMITER"))
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("VIDEO_LIMITER")!!.requireView()
        // The picker is filled once the stored limiters have loaded.
        awaitTrue { sheet.findViewById<TextView>(R.id.textViewNumberPicker).text.isNotEmpty() }
        // Reads the YouTube limiter fresh on each call. single fails if it is missing or appears
        // twice.
        val youtube = { runBlocking { service.getAllVideoLimiters().first().single { it.name == PlatformViolations.youtube } } }
        assertEquals(youtube().limit.toString(), sheet.findViewById<TextView>(R.id.textViewNumberPicker).text.toString())
        // No videos have been counted in a fresh state.
        assertEquals("0", sheet.findViewById<TextView>(R.id.app_detail_videos_watched).text.toString())

        sheet.findViewById<View>(R.id.btn_set).performClick()
        awaitTrue { youtube().enabled }
        // Remove is enabled only once Set has taken effect.
        awaitTrue { sheet.findViewById<View>(R.id.btn_remove).isEnabled }
        sheet.findViewById<View>(R.id.btn_remove).performClick()
        awaitTrue { !youtube().enabled }
    }
}
