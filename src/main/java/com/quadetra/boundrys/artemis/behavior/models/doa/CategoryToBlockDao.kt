package com.quadetra.boundrys.artemis.behavior.models.doa

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock

import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryToBlockDao {
    /**
     * Also saves an edited existing row, so a row with the same category is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(c: CategoryToBlock)

    @Update
    suspend fun update(c: CategoryToBlock)

    @Query("SELECT * FROM category_to_block")
    fun getAllCategories(): Flow<List<CategoryToBlock>>

    @Query("SELECT * FROM category_to_block")
    suspend fun getAllCategoriesSync(): List<CategoryToBlock>

    @Query("SELECT * FROM category_to_block WHERE category = :category LIMIT 1")
    suspend fun getCategory(category: String): CategoryToBlock?

    @Delete
    suspend fun delete(c: CategoryToBlock)

    @Query("UPDATE category_to_block SET enabled = :enabled WHERE category = :category")
    suspend fun updateEnabledState(category: String, enabled: Boolean)
}
