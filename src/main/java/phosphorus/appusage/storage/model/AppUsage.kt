package phosphorus.appusage.storage.model

import kotlinx.serialization.Serializable

/**
 * One app's usage in one day: its label, time in ms, notifications and sessions.
 */
@Serializable
data class AppUsage(
    val packageName: String,
    val name: String,
    val duration: Long,
    val notCount: Int,
    val sessions: List<Session>
)
