package com.quadetra.boundrys.artemis.lib.overlay.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.quadetra.boundrys.artemis.lib.overlay.data.User

/**
 * The table holds one user; the reads take its first row.
 */
@Dao
interface UserDAO {
    @Query("SELECT * FROM user LIMIT 1")
    fun getUserSync(): User?

    @Query("SELECT * FROM user LIMIT 1")
    fun getUserSynchronously(): User

    @Query("SELECT * FROM user LIMIT 1")
    suspend fun getUser(): User?

    @Query("SELECT EXISTS(SELECT 1 FROM user)")
    suspend fun userExists(): Boolean

    @Query("DELETE FROM user")
    suspend fun deleteUser()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUserObj(user: User)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserObjSync(user: User)
}
