/*
 * Gives suspend access to CategoryToBlockDao category rows. Inserts and updates run on the IO
 * dispatcher and turn any exception into a Result, while reads, deletes and enabled-state changes
 * call the DAO directly and let errors propagate. The plain-list path maps each row to a
 * CategoryToBlockPlain copy.
 */
package com.quadetra.boundrys.artemis.behavior.models.repository

import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlockPlain
import com.quadetra.boundrys.artemis.behavior.models.doa.CategoryToBlockDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class CategoryToBlockRepository(private val dao: CategoryToBlockDao) {

    /**
     * withContext(Dispatchers.IO) moves the DAO call off the caller's thread, and any Exception
     * becomes Result.failure, so callers must inspect the Result rather than catch.
     */
    suspend fun insertCategory(categoryToBlock: CategoryToBlock): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                dao.insert(categoryToBlock)
                Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    suspend fun updateCategory(categoryToBlock: CategoryToBlock): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                dao.update(categoryToBlock)
                Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    /**
     * Returns the DAO's Flow as is, with no dispatcher switch or error wrapping.
     */
    suspend fun getAllCategories(): Flow<List<CategoryToBlock>> {
        return dao.getAllCategories()
    }

    suspend fun getAllCategoriesSync(): List<CategoryToBlock> {
        return dao.getAllCategoriesSync()
    }

    suspend fun getAllCategoriesSyncPlain(): List<CategoryToBlockPlain> {
        return dao.getAllCategoriesSync().map { it.toPlain() }
    }

    /**
     * This is a member extension, so it is callable only where the repository is in scope; it
     * copies four fields by name.
     */
    fun CategoryToBlock.toPlain() = CategoryToBlockPlain(
        category = this.category,
        selected = this.selected,
        subHeader = this.subHeader,
        enabled = this.enabled,
    )
    suspend fun getCategory(category: String): CategoryToBlock? {
        return dao.getCategory(category)
    }

    suspend fun deleteCategory(category: CategoryToBlock) {
        dao.delete(category)
    }

    suspend fun updateCategoryEnabledState(category: String, enabled: Boolean) {
        dao.updateEnabledState(category, enabled)
    }
}
