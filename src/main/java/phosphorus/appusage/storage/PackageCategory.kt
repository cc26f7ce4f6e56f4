package phosphorus.appusage.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The user's choice of category (an AppCategory id) for an app.
 */
@Entity
data class PackageCategory(@PrimaryKey val packageName: String, val categoryId: Int)
