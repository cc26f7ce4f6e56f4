/*
 * Wraps the overlay content DAO: insert switches to the IO dispatcher and reports success or
 * failure as a Result, while reads pass straight through.
 */
package com.quadetra.boundrys.artemis.lib.overlay.repository

import com.quadetra.boundrys.artemis.lib.overlay.dao.OverlayContentDao
import com.quadetra.boundrys.artemis.lib.overlay.data.OverlayContent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OverlayContentRepository(private val overlayContentDao: OverlayContentDao) {

    suspend fun insert(content: OverlayContent): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            overlayContentDao.insert(content)
            Result.success(Unit)
        } catch (e: Exception) {
            // The caught exception is returned, not rethrown, so callers must check the Result
            // instead of catching.
            Result.failure(e)
        }
    }

    suspend fun getAllOverlayContent(): List<OverlayContent>? {
        return overlayContentDao.getAllOverlayContent()
    }
}
