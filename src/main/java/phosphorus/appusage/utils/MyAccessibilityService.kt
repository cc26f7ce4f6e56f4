package phosphorus.appusage.utils

import android.content.Context
import com.quadetra.boundrys.artemis.services.TouchAccessibilityService

/**
 * The app's accessibility service, the one the manifest declares; the blocking itself is the
 * library's TouchAccessibilityService.
 */
class MyAccessibilityService : TouchAccessibilityService() {
    companion object {
        fun isAccessibilitySettingsOn(context: Context): Boolean =
            TouchAccessibilityService.isAccessibilitySettingsOn(context)
    }
}
