/*
 * Counts the versioning table's rows with a blocking, non-suspend query.
 */
package com.quadetra.boundrys.artemis.behavior.models.doa

import androidx.room.Dao
import androidx.room.Query

@Dao
interface VersionEntryDao {
    @Query("SELECT COUNT(*) FROM main_dict_versioning")
    fun getCount(): Int
}
