/*
 * Tests OnboardingActivity in the two modes chosen by its boolean "VIDEO" extra. True gives an
 * intro whose continue button returns to WelcomeActivity at its permission step. False gives the
 * accessibility step, whose text appears over time, with a settings dialog and a skip button.
 * Video events are fed through ShadowMediaPlayer and the VideoView shadow's listeners, and time
 * passes by idling the main looper's clock. The tests check the progress bar, the shown text, and
 * that the screen's scheduled checks stop once it is destroyed or left.
 */
package phosphorus.appusage.main

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatButton
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import phosphorus.appusage.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    /** The settings' store outlives a test in this JVM. */
    @After
    fun forgetOnboarding() {
        SharedPreferencesUtil.setOnboardingSeen(RuntimeEnvironment.getApplication(), false)
    }

    private fun start(video: Boolean): OnboardingActivity =
        Robolectric.buildActivity(OnboardingActivity::class.java, Intent().putExtra("VIDEO", video)).setup().get()

    @Test
    fun introContinueReturnsToTheWelcomeScreenInItsPermissionStep() {
        val activity = start(video = true)
        val exit = activity.findViewById<AppCompatButton>(R.id.exit_as)
        // In intro mode the exit button reads continue_text, not a skip label.
        assertEquals(activity.getString(R.string.continue_text), exit.text.toString())

        exit.performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, next.component!!.className)
        // SECOND and FIRST_INSTALL both set to true bring WelcomeActivity back at its permission
        // step.
        assertTrue(next.getBooleanExtra("SECOND", false))
        assertTrue(next.getBooleanExtra("FIRST_INSTALL", false))
    }

    @Test
    fun accessibilityVideoTypesItsTextAndSettingsDialogDoneOpensAccessibilitySettings() {
        val activity = start(video = false)
        // Five seconds of looper time let the explanation text finish appearing before it is
        // compared in full.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(
            activity.getString(R.string.to_enable_content_and_short_video_blocking_digitox_needs_accessibility_settings_enabled),
            activity.findViewById<TextView>(R.id.permission_details_as).text.toString()
        )
        val settings = activity.findViewById<AppCompatButton>(R.id.settings_as)
        assertEquals(View.VISIBLE, settings.visibility)

        settings.performClick()
        // The onboarding flag is already set when Settings is tapped, before the dialog's Done is
        // pressed.
        assertTrue(SharedPreferencesUtil.isOnboardingSeen(activity))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_done).performClick()

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Along with opening accessibility settings, Done shows a toast telling the user what to
        // select.
        assertEquals(activity.getString(R.string.select_digitox_from_installed_apps), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun accessibilityVideoSkipGoesToTheMainScreen() {
        val activity = start(video = false)

        activity.findViewById<AppCompatButton>(R.id.exit_as).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Skipping also marks onboarding as seen, so MainActivity will not send the user back to
        // the welcome screen.
        assertTrue(SharedPreferencesUtil.isOnboardingSeen(activity))
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task due in that time.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The video view, once its video is prepared. */
    private fun prepared(activity: OnboardingActivity) = activity.findViewById<VideoView>(R.id.videoView).also {
        // Registers a 16 000 ms video with no preparation delay for the "video" source, so the
        // MediaPlayer below can be prepared on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"), ShadowMediaPlayer.MediaInfo(16000, 0))
        // Calls the VideoView's prepared listener directly, as if its video had just loaded.
        shadowOf(it).onPreparedListener.onPrepared(MediaPlayer().apply { setDataSource("video") })
    }

    @Test
    fun introLoopMovesTheProgressAgainAndItsChecksEndWithTheScreen() {
        val controller = Robolectric.buildActivity(OnboardingActivity::class.java, Intent().putExtra("VIDEO", true)).setup()
        val video = prepared(controller.get())
        // Stops playback as a play reaching its end would, before the completion listener is
        // called.
        video.stopPlayback() // the play's end
        idle(1)
        shadowOf(video).onCompletionListener.onCompletion(null)
        // After the completion, seeking to 500 ms shows up in the progress bar within one second
        // of looper time.
        video.seekTo(500)
        idle(1)
        assertEquals(500, controller.get().findViewById<ProgressBar>(R.id.progressBar).progress)

        // Ends the whole lifecycle, then idles 10 s so any repeating task would have run again by
        // then.
        controller.pause().stop().destroy()
        idle(10)
        // A zero next task time means nothing is left queued on the main looper once the screen is
        // gone.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    /** Settings, then Done: the screen waits for the service. */
    private fun waitForTheService(activity: OnboardingActivity) {
        activity.findViewById<View>(R.id.settings_as).performClick()
        // Done in the settings dialog leaves the screen waiting for the accessibility service to
        // be enabled.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_done).performClick()
    }

    @Test
    fun accessibilityVideoLoopsUnderItsTextAndSkipOrLeavingEndsTheWaitForTheService() {
        val activity = start(video = false)
        val text = activity.findViewById<TextView>(R.id.permission_details_as)
        idle(5)
        // Completing the video during the text loops it without disturbing the text, which must
        // still read in full 5 s later.
        shadowOf(prepared(activity)).onCompletionListener.onCompletion(null)
        idle(5)
        assertEquals(activity.getString(R.string.to_enable_content_and_short_video_blocking_digitox_needs_accessibility_settings_enabled), text.text.toString())

        waitForTheService(activity)
        // The first screen stops waiting by its skip button; the second, built below, stops by
        // being destroyed.
        activity.findViewById<View>(R.id.exit_as).performClick()
        val left = Robolectric.buildActivity(OnboardingActivity::class.java, Intent().putExtra("VIDEO", false)).setup()
        waitForTheService(left.get())
        left.pause().stop().destroy()
        // Clears the starts recorded so far, so only an activity started after the service is
        // enabled would be seen.
        shadowOf(activity).clearNextStartedActivities()
        Settings.Secure.putString(
            activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            activity.packageName + "/phosphorus.appusage.utils.MyAccessibilityService"
        )
        idle(1)
        // Neither the skipped screen nor the destroyed one reacts to the service being enabled, so
        // no activity is started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
