package phosphorus.appusage.storage.model

import kotlinx.serialization.Serializable

/**
 * One foreground session: its start and its duration, in ms.
 */
@Serializable
data class Session(val timestamp: Long, val duration: Float)
