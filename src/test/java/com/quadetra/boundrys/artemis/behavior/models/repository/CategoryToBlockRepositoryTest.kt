package com.quadetra.boundrys.artemis.behavior.models.repository

import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryToBlockRepositoryTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    private val repository get() = artemis.ext.categoryToBlockRepository

    @Test
    fun insertReplacesAndUpdateFindsTheRowByCategory() = runBlocking {
        assertTrue(repository.insertCategory(CategoryToBlock("Politics", false, "News")).isSuccess)
        repository.insertCategory(CategoryToBlock("Politics", true, "News"))
        repository.updateCategory(CategoryToBlock("Politics", true, "Elections"))

        assertEquals(listOf(CategoryToBlock("Politics", true, "Elections")), repository.getAllCategoriesSync())
        assertNull(repository.getCategory("Adult Content"))
    }

    @Test
    fun enabledStateUpdateChangesOnlyEnabled() = runBlocking {
        repository.insertCategory(CategoryToBlock("Politics", true, "News"))
        repository.updateCategoryEnabledState("Politics", false)

        assertEquals(CategoryToBlock("Politics", true, "News", enabled = false), repository.getCategory("Politics"))
    }

    @Test
    fun allCategoriesFlowEmitsAgainAfterAChange() = runBlocking {
        val emitted = Channel<List<CategoryToBlock>>(Channel.UNLIMITED)
        val collector = launch(Dispatchers.IO) { repository.getAllCategories().collect { emitted.send(it) } }
        withTimeout(10_000) {
            assertEquals(emptyList<CategoryToBlock>(), emitted.receive())
            repository.insertCategory(CategoryToBlock("Politics", true, "News"))
            assertEquals(listOf(CategoryToBlock("Politics", true, "News")), emitted.receive())
        }
        collector.cancel()
    }
}
