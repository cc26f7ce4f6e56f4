package phosphorus.appusage

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import androidx.lifecycle.LiveData
import org.joda.time.LocalDate
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/**
 * Installed apps and usage events for the tests, given to Robolectric's package manager and usage stats.
 */
object UsageTestData {
    const val MINUTE = 60_000L

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** A returning user's permissions, without which the main screen sends the user to the restore screen. */
    fun grantPermissions() {
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
        ShadowSettings.setCanDrawOverlays(true)
    }

    fun installApp(packageName: String, category: Int = ApplicationInfo.CATEGORY_UNDEFINED) {
        val packageManager = shadowOf(context.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                this.category = category
                nonLocalizedLabel = "App $packageName"
            }
        })
        val launcher = ComponentName(packageName, "$packageName.Main")
        packageManager.addActivityIfNotPresent(launcher)
        packageManager.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
    }

    fun event(packageName: String, timeStamp: Long, eventType: Int) {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        shadowOf(usageStatsManager).addEvent(packageName, timeStamp, eventType)
    }

    /**
     * A session of the given minutes, from start.
     */
    fun session(packageName: String, start: Long, minutes: Long) {
        event(packageName, start, UsageEvents.Event.ACTIVITY_RESUMED)
        event(packageName, start + minutes * MINUTE, UsageEvents.Event.ACTIVITY_PAUSED)
    }

    /**
     * Noon of the local day, plus the given minutes.
     */
    fun noon(day: LocalDate, plusMinutes: Long = 0): Long =
        day.toDateTimeAtStartOfDay().plusHours(12).millis + plusMinutes * MINUTE

    /**
     * Observes the LiveData and runs the main looper until its value passes the check.
     */
    fun <T> LiveData<T>.awaitValue(check: (T?) -> Boolean): T? {
        observeForever { }
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check(value)) return value
            Thread.sleep(10)
        }
        throw AssertionError("no such value: $value")
    }
}
