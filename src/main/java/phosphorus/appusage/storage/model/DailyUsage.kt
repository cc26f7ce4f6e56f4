package phosphorus.appusage.storage.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * One day's usage; date is midnight UTC of the local day, in ms.
 */
@Entity
data class DailyUsage(@PrimaryKey val date: Long, val unlock: Int, val apps: List<AppUsage>)

class AppUsageConverter {
    @TypeConverter
    fun fromApps(apps: List<AppUsage>): String = Json.encodeToString(apps)

    @TypeConverter
    fun toApps(json: String): List<AppUsage> = Json.decodeFromString(json)
}
