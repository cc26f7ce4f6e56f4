package com.quadetra.boundrys.artemis.behavior.models.repository

import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.behavior.models.behavior.topic.TopicSeenInterval
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopicSeenRepositoryTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    private fun encounter(word: String) =
        TopicSeenInterval("u1", "artemis", word, "com.example.news", 1_700_000_000_000, "2023-11-14", "22:13:20", sentiment = 0.5)

    @Test
    fun encountersAreSavedCountedAndCleared() = runBlocking {
        val repository = artemis.ext.topicSeenRepository
        repository.save(encounter("election"))
        repository.saveAll(listOf(encounter("vote"), encounter("senate")))

        assertEquals(3, repository.count())
        assertEquals(listOf("election", "vote", "senate"), repository.getAll().map { it.word })
        repository.nukeTable()
        assertEquals(0, repository.count())
    }
}
