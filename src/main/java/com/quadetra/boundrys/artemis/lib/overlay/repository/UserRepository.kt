/*
 * Passes each user operation straight through to the UserDAO, with blocking methods for callers
 * outside coroutines and suspend methods for those inside.
 */
package com.quadetra.boundrys.artemis.lib.overlay.repository

import com.quadetra.boundrys.artemis.lib.overlay.dao.UserDAO
import com.quadetra.boundrys.artemis.lib.overlay.data.User

class UserRepository(
    private val userDAO: UserDAO
) {
    fun getUserSync(): User? {
        // Call synchronous function from DAO
        return userDAO.getUserSync()
    }

    /**
     * Declared non-null, unlike getUserSync, so callers get nothing to null-check when no user is
     * stored; what happens then is up to the DAO.
     */
    fun getUserSynchronously(): User {
        return userDAO.getUserSynchronously()
    }

    suspend fun getUser(): User?{
        return userDAO.getUser()
    }

    suspend fun userExists(): Boolean{
        return userDAO.userExists()
    }

    suspend fun deleteUser(): Unit{
        return userDAO.deleteUser()
    }

    suspend fun insertUserObj(user: User){
        return userDAO.insertUserObj(user)
    }

    fun insertUserObjSync(user: User) {
        userDAO.insertUserObjSync(user)
    }

    suspend fun insertNewUser(): User?{
        return userDAO.getUser()
    }

}
