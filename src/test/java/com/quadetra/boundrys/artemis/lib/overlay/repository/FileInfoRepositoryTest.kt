package com.quadetra.boundrys.artemis.lib.overlay.repository

import android.database.sqlite.SQLiteDatabaseLockedException
import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.lib.overlay.data.DataType
import com.quadetra.boundrys.artemis.lib.overlay.data.FileInfoEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileInfoRepositoryTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    private val repository get() = artemis.ext.fileInfoRepository

    @Test
    fun deleteRemovesByIdAndIgnoresAnEntityWithNoId() = runBlocking {
        repository.insertFileInfo(FileInfoEntity(fileName = "a.csv", fileType = DataType.ENCOUNTERS, topicCount = 2))
        repository.insertFileInfo(FileInfoEntity(fileName = "b.csv", fileType = DataType.ENCOUNTERS, topicCount = 1))
        val stored = repository.getAllFileInfo()!!

        repository.deleteFileInfo(stored[0].copy(id = null))
        assertEquals(2, repository.getAllFileInfo()!!.size)
        repository.deleteFileInfo(stored[0])
        assertEquals(listOf("b.csv"), repository.getAllFileInfo()!!.map { it.fileName })
    }

    @Test
    fun aLockedDatabaseIsRetried() = runBlocking {
        var attempts = 0
        val result = repository.retryDatabaseOperation {
            if (++attempts == 1) throw SQLiteDatabaseLockedException()
            "done"
        }
        assertEquals("done" to 2, result to attempts)
    }

    @Test
    fun theLockErrorIsRethrownAfterTheLastRetry() {
        var attempts = 0
        assertThrows(SQLiteDatabaseLockedException::class.java) {
            runBlocking { repository.retryDatabaseOperation(retries = 1) { attempts++; throw SQLiteDatabaseLockedException() } }
        }
        assertEquals(2, attempts)
    }
}
