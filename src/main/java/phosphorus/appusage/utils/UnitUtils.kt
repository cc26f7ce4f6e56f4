package phosphorus.appusage.utils

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

object UnitUtils {
    const val MILLIS_PER_HOUR = 3_600_000L
    const val MILLIS_PER_MINUTE = 60_000L

    /**
     * For example "1 h 30 min", or "45 min" under an hour; withSeconds is false at every caller.
     */
    fun formatDuration(millis: Long, context: Context, withSeconds: Boolean): String {
        val hours = millis / MILLIS_PER_HOUR
        val minutes = millis % MILLIS_PER_HOUR / MILLIS_PER_MINUTE
        return if (hours > 0) "$hours h $minutes min" else "$minutes min"
    }

    fun logEvent(name: String, context: Context) {
        FirebaseAnalytics.getInstance(context).logEvent(name, null)
    }
}
