/*
 * Reports whether the versioning table has no rows by comparing the DAO's count to zero,
 * synchronously on the caller's thread.
 */
package com.quadetra.boundrys.artemis.behavior.models.repository

import com.quadetra.boundrys.artemis.behavior.models.doa.VersionEntryDao

class VersionEntryRepository(private val versionEntryDao: VersionEntryDao) {

    fun isVersioningTableEmpty(): Boolean {
        return versionEntryDao.getCount() == 0
    }

}
