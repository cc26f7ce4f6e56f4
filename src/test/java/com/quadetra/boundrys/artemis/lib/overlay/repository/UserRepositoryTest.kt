package com.quadetra.boundrys.artemis.lib.overlay.repository

import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.lib.overlay.data.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    @Test
    fun theUserRowIsStoredReplacedAndDeleted() = runBlocking(Dispatchers.IO) {
        val repository = artemis.ext.userRepository
        assertFalse(repository.userExists())
        repository.insertUserObj(User("u1"))
        repository.insertUserObjSync(User("u1"))

        assertTrue(repository.userExists())
        assertEquals(User("u1"), repository.getUserSync())
        repository.deleteUser()
        assertNull(repository.getUser())
    }
}
