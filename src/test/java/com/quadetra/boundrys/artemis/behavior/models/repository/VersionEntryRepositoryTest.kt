package com.quadetra.boundrys.artemis.behavior.models.repository

import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.database.ArtemisDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VersionEntryRepositoryTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    @Test
    fun versioningTableIsEmptyUntilAVersionIsStored() = runBlocking(Dispatchers.IO) {
        val repository = artemis.ext.versionEntryRepository
        assertTrue(repository.isVersioningTableEmpty())

        ArtemisDatabase.getInstance(RuntimeEnvironment.getApplication()).openHelper.writableDatabase
            .execSQL("INSERT INTO main_dict_versioning (version, timeEpoch) VALUES (?, ?)", arrayOf<Any>("17", 0L))
        assertFalse(repository.isVersioningTableEmpty())
    }
}
