package phosphorus.appusage.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An app left out of the totals and of the "total" limit.
 */
@Entity
data class Whitelist(@PrimaryKey val packageName: String)
