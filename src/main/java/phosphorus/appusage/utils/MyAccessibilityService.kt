package phosphorus.appusage.utils

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import com.quadetra.boundrys.artemis.lib.overlay.data.OverlayDescriptor
import com.quadetra.boundrys.artemis.services.TouchAccessibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate
import phosphorus.appusage.R
import phosphorus.appusage.appdetail.AppCategory
import phosphorus.appusage.limits.LimitItem
import phosphorus.appusage.storage.AppDatabase
import phosphorus.appusage.urlrestriction.ForegroundNotificationService

/**
 * The app's accessibility service, the one the manifest declares; the blocking itself is the
 * library's TouchAccessibilityService. When another app's window comes up, its enabled limits are
 * checked: past the app's, its category's or the total limit today, the overlay shows the limit.
 */
class MyAccessibilityService : TouchAccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        super.onAccessibilityEvent(event)
        val apk = event?.packageName?.toString() ?: return
        if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || apk == packageName) return
        CoroutineScope(Dispatchers.IO).launch {
            val passed = limitPassed(apk) ?: return@launch
            val limit = UnitUtils.formatDuration(passed.appLimit.limit, this@MyAccessibilityService, false)
            val total = UnitUtils.formatDuration(passed.usage, this@MyAccessibilityService, false)
            val text = getString(R.string.limit_reached, limit, total)
            withContext(Dispatchers.Main) {
                overlay.triggerOverlay(OverlayDescriptor("LIMIT_TOTAL", text, null, total, limit), overlayCallback)
            }
        }
    }

    /** The first enabled limit of apk, its category or the total that today's use has passed. */
    private fun limitPassed(apk: String): LimitItem? {
        val dao = AppDatabase.get(this).appDao()
        val limits = dao.allAppLimitsSync.filter { ForegroundNotificationService.isLimitEnabled(it) }
        if (limits.isEmpty()) return null
        val categories = dao.allPackageCategoriesSync
        val category = StatUtils.getCategoryId(StatUtils.getApplicationInfo(apk, this), categories)
        val start = LocalDate.now().toDateTimeAtStartOfDay().millis
        val events = StatUtils.getUsageStatsManager(this).queryEvents(start, System.currentTimeMillis())
        return StatUtils.getLimitItems(this, limits, events, dao.allWhitelistSync, categories).firstOrNull {
            val name = it.appLimit.packageName
            it.usage > it.appLimit.limit &&
                (name == apk || name == "total" || (it.appLimit.isCategory && AppCategory.valueOf(name).id == category))
        }
    }

    companion object {
        fun isAccessibilitySettingsOn(context: Context): Boolean =
            TouchAccessibilityService.isAccessibilitySettingsOn(context)
    }
}
