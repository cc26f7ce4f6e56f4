package phosphorus.appusage.model

/**
 * A copy of one UsageEvents.Event, which the framework reuses.
 */
class LightEvent(val eventType: Int, val timeStamp: Long, val packageName: String)
