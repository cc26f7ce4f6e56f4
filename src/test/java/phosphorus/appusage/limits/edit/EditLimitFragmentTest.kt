package phosphorus.appusage.limits.edit

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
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
import phosphorus.appusage.R
import phosphorus.appusage.UsageTestData.awaitValue
import phosphorus.appusage.UsageTestData.installApp
import phosphorus.appusage.limits.DurationPicker
import phosphorus.appusage.main.MainActivity
import phosphorus.appusage.storage.AppDatabase

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h4000dp")
class EditLimitFragmentTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        SharedPreferencesUtil.setOnboardingSeen(context, false)
    }

    private fun awaitTrue(check: () -> Boolean) {
        repeat(200) { if (!check()) Thread.sleep(20).also { shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(true, check())
    }

    private fun MainActivity.row(title: String): View {
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.title).text == title }
    }

    private fun MainActivity.openPicker(title: String): View {
        row(title).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = supportFragmentManager.fragments.filterIsInstance<DurationPicker>().single()
        return picker.requireView()
    }

    @Test
    fun settingOneHourAndAHalfOnAnAppStoresItAndRemoveDeletesIt() {
        installApp("tap.app")
        SharedPreferencesUtil.setOnboardingSeen(context, true)
        val intent = Intent(context, MainActivity::class.java).putExtra(MainActivity.FRAGMENT_ID, R.id.menu_limits)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        awaitTrue { activity.findViewById<RecyclerView>(R.id.recycler_view).childCount > 10 }
        val limit = AppDatabase.get(context).appDao().getAppLimit("tap.app")

        val picker = activity.openPicker("App tap.app")
        picker.findViewById<NumberPicker>(R.id.hour).value = 1
        picker.findViewById<NumberPicker>(R.id.min).value = 30
        picker.findViewById<View>(R.id.btn_set).performClick()
        assertEquals(5_400_000L, limit.awaitValue { it?.limit == 5_400_000L }!!.limit)
        awaitTrue { activity.row("App tap.app").findViewById<TextView>(R.id.limit).text == "1 h 30 min" }
        picker.findViewById<View>(R.id.btn_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        activity.openPicker("App tap.app").findViewById<View>(R.id.btn_remove).performClick()
        limit.awaitValue { it == null }
        awaitTrue { activity.row("App tap.app").findViewById<TextView>(R.id.limit).text == "" }
    }
}
