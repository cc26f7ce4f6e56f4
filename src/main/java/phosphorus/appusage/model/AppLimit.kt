package phosphorus.appusage.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * packageName is "total" for the overall limit, an AppCategory name when isCategory, else an app
 * package; limit is in ms.
 */
@Entity
data class AppLimit(
    @PrimaryKey val packageName: String,
    val limit: Long,
    val isEnabled: Boolean = true,
    val isCategory: Boolean = false
)
