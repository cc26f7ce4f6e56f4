/*
 * Exercises the blocked-address list screen, reached from MainActivity's menu. rows idles the main
 * looper so the RecyclerView has laid out its items, then returns their text views. add types into
 * the input and clicks the add button. The test adds two addresses, taps one to remove it, and
 * starts the screen again with the same intent to show the list is kept between launches.
 */
package phosphorus.appusage.urlrestriction

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.EditText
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
import phosphorus.appusage.R
import phosphorus.appusage.UsageTestData.grantPermissions
import phosphorus.appusage.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class UrlRestrictionActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The settings' store outlives a test in this JVM, so the flag the launch sets is put back.
     */
    @After
    fun forgetOnboarding() {
        SharedPreferencesUtil.setOnboardingSeen(context, false)
    }

    private fun start(intent: Intent): UrlRestrictionActivity =
        Robolectric.buildActivity(UrlRestrictionActivity::class.java, intent).setup().get()

    /**
     * Reads only the children the RecyclerView has attached, and casts each row to a TextView, so
     * a row built from another view type makes the cast fail.
     */
    private fun UrlRestrictionActivity.rows(): List<TextView> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = findViewById<RecyclerView>(R.id.url_list)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun UrlRestrictionActivity.add(url: String) {
        findViewById<EditText>(R.id.url_input).setText(url)
        findViewById<TextView>(R.id.add_url).performClick()
    }

    @Test
    fun addsTwoAddressesRemovesATappedOneAndKeepsTheOtherAfterARestart() {
        // MainActivity is built as for a user past onboarding with permissions granted, so its
        // menu can open the screen.
        SharedPreferencesUtil.setOnboardingSeen(context, true)
        grantPermissions()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The menu click starts the screen. That intent is kept, both to build the screen here and
        // to build it again after the restart.
        shadowOf(main).clickMenuItem(R.id.menu_urls)
        val intent = shadowOf(main).nextStartedActivity
        val activity = start(intent)

        activity.add("news.example")
        activity.add("video.example")
        // The two addresses are listed in the order they were added.
        assertEquals(listOf("news.example", "video.example"), activity.rows().map { it.text.toString() })

        // Tapping the first row removes it, leaving video.example.
        activity.rows().first().performClick()
        assertEquals(listOf("video.example"), activity.rows().map { it.text.toString() })

        // A new activity built from the same intent still shows the remaining address, so the list
        // is stored outside the activity.
        activity.finish()
        assertEquals(listOf("video.example"), start(intent).rows().map { it.text.toString() })
    }
}
