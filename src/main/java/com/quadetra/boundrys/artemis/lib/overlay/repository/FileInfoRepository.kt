package com.quadetra.boundrys.artemis.lib.overlay.repository

import android.database.sqlite.SQLiteDatabaseLockedException

import com.quadetra.boundrys.artemis.lib.overlay.dao.FileInfoDao
import com.quadetra.boundrys.artemis.lib.overlay.data.FileInfoEntity

import kotlinx.coroutines.delay

import kotlin.random.Random

class FileInfoRepository(private val fileInfoDao: FileInfoDao) {

    suspend fun insertFileInfo(fileInfo: FileInfoEntity) = retryDatabaseOperation {
        // need to call this has a lock on files sometimes and throws error that can be caught and retried
        fileInfoDao.insertFileInfo(fileInfo)
    }

    suspend fun nuke() = fileInfoDao.nuke()

    /**
     * Only SQLiteDatabaseLockedException is retried; any other exception reaches the caller at
     * once.
     */
    suspend fun <T> retryDatabaseOperation(retries: Int = 3, operation: suspend () -> T): T {
        var attempt = 0
        while (true) {
            try {
                return operation()
            } catch (e: SQLiteDatabaseLockedException) {
                // With retries = 3 the operation runs up to four times, sleeping between attempts;
                // the fourth failure rethrows the lock exception.
                attempt++
                if (attempt > retries) throw e
                // add artificial small random jitter for random backoff.
                // range for random backoff will be 300ms to 1500ms before next attempt
                delay(Random.nextLong(300, 1500))
            }
        }
    }

    suspend fun updateFileInfo(fileInfo: FileInfoEntity) = fileInfoDao.updateFileInfo(fileInfo)

    /**
     * An entity with a null id is ignored, so nothing is deleted.
     */
    suspend fun deleteFileInfo(fileInfo: FileInfoEntity) {
        fileInfo.id?.let {
            fileInfoDao.deleteFileInfoById(
                it.toInt()
            )
        }
    }

    suspend fun getAllFileInfo(): List<FileInfoEntity>? {
        return fileInfoDao.getAllFileInfo()
    }
}
