package com.quadetra.boundrys.artemis

import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiterForeground
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ArtemisServiceTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    private val service get() = Artemis.getInstance(RuntimeEnvironment.getApplication()).service

    @After
    fun dropSingletons() {
        for (owner in listOf(Artemis::class.java, ArtemisService::class.java)) {
            owner.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun seededCategoriesComeBackAndAnUnknownOneIsNull() = runBlocking {
        assertEquals(
            listOf(CategoryToBlock("Politics", false, ""), CategoryToBlock("Adult Content", false, "")),
            service.getAllCategoriesSync()
        )
        assertNull(service.getCategoryToBlock("Sports"))
    }

    @Test
    fun categoryUpdateReachesTheFlow() = runBlocking {
        val emitted = Channel<List<CategoryToBlock>>(Channel.UNLIMITED)
        val collector = launch(Dispatchers.IO) { service.getAllCategories().collect { emitted.send(it) } }
        withTimeout(10_000) {
            assertEquals(2, emitted.receive().size)
            service.updateCategoryToBlock(CategoryToBlock("Politics", true, ""))
            assertEquals(true, emitted.receive().single { it.category == "Politics" }.enabled)
        }
        collector.cancel()
    }

    @Test
    fun foregroundLimitersAreSeededAndUpdate() = runBlocking {
        val apks = setOf("com.google.android.youtube", "com.instagram.android", "com.zhiliaoapp.musically")
        assertEquals(apks, service.getAllVideoForegroundLimiters().filter { !it.enabled }.map { it.id }.toSet())

        service.updateVideoLimiterForeground(VideoLimiterForeground("com.instagram.android", true))

        assertEquals(listOf("com.instagram.android"), service.getAllVideoForegroundLimiters().filter { it.enabled }.map { it.id })
    }
}
