package com.quadetra.boundrys.artemis.behavior.models.repository

import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiter
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiterForeground
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoLimiterRepositoryTest {
    @get:Rule
    val artemis = ArtemisExtRule()

    @Test
    fun videoLimitersAreStoredAndASecondSaveReplacesTheFirst() = runBlocking {
        val repository = artemis.ext.videoLimiterRepository
        val tiktok = VideoLimiter("com.zhiliaoapp.musically", "TikTok", true, 5)
        repository.insertVideoLimiter(tiktok)
        repository.insertVideoLimiter(tiktok.copy(videoCount = 3, duration = null))

        assertEquals(listOf(tiktok.copy(videoCount = 3, duration = null)), repository.getAllVideoLimiters().first())
    }

    @Test
    fun foregroundLimitersAreStoredAndUpdated() = runBlocking {
        val repository = artemis.ext.videoLimiterForegroundRepository
        repository.insertVideoLimiterForeground(VideoLimiterForeground("com.instagram.android", false))
        repository.insertVideoLimiterForeground(VideoLimiterForeground("com.google.android.youtube", false))
        repository.updateVideoLimiterForeground(VideoLimiterForeground("com.instagram.android", true))

        assertEquals(
            setOf(VideoLimiterForeground("com.instagram.android", true), VideoLimiterForeground("com.google.android.youtube", false)),
            repository.getAllVideoForegroundLimiters().toSet()
        )
    }
}
