/*
 * Checks the support sheet opened from MainActivity's menu: it asks for a rating first and, after
 * a decline, shows report and share actions instead. launch builds MainActivity with onboarding
 * marked seen and permissions granted. openSheet clicks the menu item and finds the fragment by
 * its tag, and awaitSheetClosed waits for the sheet to go away after a choice. Which container is
 * visible on the next opening shows what the sheet kept from the previous choice.
 */
package phosphorus.appusage.settings

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import phosphorus.appusage.R
import phosphorus.appusage.UsageTestData.grantPermissions
import phosphorus.appusage.main.MainActivity
import phosphorus.appusage.utils.PrefUtils

@RunWith(RobolectricTestRunner::class)
class SupportUsFragmentTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The settings' store outlives a test in this JVM, so the flag the launch sets is put back.
     */
    @After
    fun forgetOnboarding() {
        SharedPreferencesUtil.setOnboardingSeen(context, false)
    }

    private fun launch(): MainActivity {
        // With onboarding marked seen and permissions granted, MainActivity is built as for a user
        // past onboarding, so its menu is there to click.
        SharedPreferencesUtil.setOnboardingSeen(context, true)
        grantPermissions()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.openSheet(): SupportUsFragment {
        // The menu click adds the fragment through a transaction, and the idle runs that
        // transaction before the lookup by tag.
        shadowOf(this).clickMenuItem(R.id.menu_support)
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentByTag("SupportUs") as SupportUsFragment
    }

    private fun MainActivity.awaitSheetClosed() {
        // Polls up to 250 times with 20 ms sleeps, about five seconds in all, and idles the main
        // looper each round. The real-time sleeps also leave room for any work running off the
        // main looper before the dismissal arrives.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (supportFragmentManager.findFragmentByTag("SupportUs") == null) return
            Thread.sleep(20)
        }
        throw AssertionError("the sheet stayed open")
    }

    @Test
    fun asksForARatingFirstAndAfterANoOffersReportAndShare() {
        val activity = launch()
        val sheet = activity.openSheet()
        assertEquals(View.VISIBLE, sheet.binding.ratingContainer.visibility)
        assertEquals(View.GONE, sheet.binding.reportShareContainer.visibility)

        // Declining closes the sheet. When it is reopened, the rating is hidden and report and
        // share are shown, so the decline is remembered.
        sheet.binding.ratingNo.performClick()
        activity.awaitSheetClosed()

        val again = activity.openSheet()
        assertEquals(View.GONE, again.binding.ratingContainer.visibility)
        assertEquals(View.VISIBLE, again.binding.reportShareContainer.visibility)
    }

    @Test
    fun yesAsksTheAbsentPlayStoreForAReviewAndTheSheetClosesStillAsking() {
        val activity = launch()
        // Yes closes the sheet even though no review can be completed without the Play Store, and
        // the next opening still asks for a rating.
        activity.openSheet().binding.ratingYes.performClick()
        activity.awaitSheetClosed()

        assertEquals(View.VISIBLE, activity.openSheet().binding.ratingContainer.visibility)
    }

    @Test
    fun reportMailsSupportAndShareOffersTheStoreLink() {
        // Recording a decline before launch makes the sheet open on report and share.
        PrefUtils.ratingDeclined(context)
        val activity = launch()
        val sheet = activity.openSheet()

        // Report starts an ACTION_SENDTO intent whose data uses the mailto scheme.
        sheet.binding.report.performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)

        // Share starts a chooser that wraps a send intent, and the inner intent's text is the Play
        // Store page for this package.
        sheet.binding.share.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=" + context.packageName, share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
