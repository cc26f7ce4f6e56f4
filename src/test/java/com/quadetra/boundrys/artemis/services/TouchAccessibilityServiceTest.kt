package com.quadetra.boundrys.artemis.services

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import com.quadetra.artemis.R
import com.quadetra.boundrys.artemis.ArtemisExtRule
import com.quadetra.boundrys.artemis.artemisparses.TopicManager
import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import com.quadetra.boundrys.artemis.behavior.violations.PlatformViolations
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiter
import com.quadetra.boundrys.artemis.database.ArtemisDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import phosphorus.appusage.utils.MyAccessibilityService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TouchAccessibilityServiceTest {
    @get:Rule val artemis = ArtemisExtRule()
    @get:Rule val folder = TemporaryFolder()
    private var controller: ServiceController<MyAccessibilityService>? = null
    private val context get() = RuntimeEnvironment.getApplication()
    private val politics = (1..20).map { "word$it" }

    @After
    fun tearDown() {
        controller?.destroy()
        System.clearProperty("artemis.dictionaries")
    }

    /** A dictionary folder whose keyword map puts [politics] under the topic "politics". */
    private fun dictionaries() {
        val files = mapOf(
            "dict_main_origin_file_2024_11-08_ArtemisV17.json" to """[{"keywords_sufficient":["word1"],"keywords_insufficient":[],
                "words_around_confirm":[],"words_around_variety":["word2"],"proper_name":"Politics","id_industry":"gov"}]""",
            "dict_industry_words_around_2024_11_08.json" to """[{"id_industry":"gov","words_around_industry":["word3"]}]""",
            "config_2024_01_09.json" to """[{"restricted_apps":[]}]""",
            "dict_main_keywords.json" to """[{"topic":"politics","sub_header":"","keywords":[${politics.joinToString { "\"$it\"" }}]}]""",
            "dict_ad_keywords.json" to """[{"ad_keywords":["sponsored"]}]"""
        )
        files.forEach { (name, text) -> folder.root.resolve(name).writeText(text) }
        System.setProperty("artemis.dictionaries", folder.root.path)
    }

    private fun start(categoryEnabled: Boolean = true, vararg limiters: VideoLimiter): MyAccessibilityService {
        TopicManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        runBlocking {
            artemis.ext.categoryToBlockRepository.insertCategory(CategoryToBlock("Politics", categoryEnabled, ""))
            artemis.ext.videoLimiterRepository.insertVideoLimiters(limiters.toList())
        }
        ShadowSettings.setCanDrawOverlays(true)
        controller = Robolectric.buildService(MyAccessibilityService::class.java).create()
        return controller!!.get()
    }

    /** The active window of [apk] shows [texts], one node each, and tells the service. */
    private fun MyAccessibilityService.show(apk: String, vararg texts: String) {
        val root = AccessibilityNodeInfo.obtain()
        texts.forEach { text ->
            val child = AccessibilityNodeInfo.obtain().apply { contentDescription = text }
            shadowOf(root).addChild(child)
        }
        shadowOf(this).setRootInActiveWindow(root)
        onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED).apply { packageName = apk })
    }

    private fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java)).views

    private fun typedText(): String {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        return overlays().single().findViewById<TextView>(R.id.notNow).text.toString()
    }

    /** The service writes on a background thread: reads until [expected] comes, for at most five seconds. */
    private fun <T> assertStored(expected: T, read: suspend () -> T) = runBlocking {
        var value = read()
        repeat(100) { if (value != expected) Thread.sleep(50).also { value = read() } }
        assertEquals(expected, value)
    }

    @Test
    fun enoughPoliticsKeywordsWithinTenSecondsPutUpTheOverlayAndCloseGoesHome() {
        dictionaries()
        val service = start()

        service.show("com.example.news", politics.take(10).joinToString(" "), "sponsored")
        assertTrue(overlays().isEmpty())
        service.show("com.example.news", "Word11 word12, word13 word14 word15", politics.drop(15).joinToString(" "))

        assertEquals(context.getString(R.string.blocking_topic, "politics"), typedText())
        overlays().single().findViewById<TextView>(R.id.closeButton).performClick()
        assertTrue(overlays().isEmpty())
        assertTrue(shadowOf(context).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))

        val database = ArtemisDatabase.getInstance(context)
        assertStored(2) { database.getAccessibilityEventDAO.getRowCount() }
        assertStored(listOf(listOf("Politics", "word1", "com.example.news", "word2", "word3", true))) {
            artemis.ext.topicSeenRepository.getAll().map {
                listOf(it.product, it.word, it.apk, it.wordsAroundVariety, it.wordsAroundIndustry, it.isAd)
            }
        }
    }

    @Test
    fun aDisabledCategoryShowsNothingUntilItIsEnabledAndIgnoreRemovesTheOverlay() {
        dictionaries()
        val service = start(categoryEnabled = false)
        service.show("com.example.news", politics.joinToString(" "))
        assertTrue(overlays().isEmpty())

        runBlocking { artemis.ext.categoryToBlockRepository.updateCategoryEnabledState("Politics", true) }
        repeat(100) { if (overlays().isEmpty()) Thread.sleep(50).also { service.show("com.example.news", politics.joinToString(" ")) } }
        typedText()
        overlays().single().findViewById<TextView>(R.id.ignore).performClick()
        assertTrue(overlays().isEmpty())
    }

    @Test
    fun withoutDictionariesTikTokLikesPastTheLimitPutUpTheVideoLimitOverlay() {
        val tiktok = PlatformViolations.tiktokApk
        val service = start(true, VideoLimiter(tiktok, PlatformViolations.tiktok, enabled = true, limit = 1))

        service.show(tiktok, "Like video. 12 likes", politics.joinToString(" "))
        assertStored(1) { artemis.ext.videoLimiterRepository.getAllVideoLimitersSync().single().videoCount }
        assertTrue(overlays().isEmpty())

        service.show(tiktok, "Like video. 3.4K likes")
        assertEquals("You have reached your limit for TikTok.", typedText())
    }

    @Test
    fun everyIsItOnCheckAnswersForTheDeclaredService() {
        val service = ComponentName(context, MyAccessibilityService::class.java)
        assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, context.packageManager.getServiceInfo(service, 0).permission)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, service.flattenToString())

        assertTrue(MyAccessibilityService.isAccessibilitySettingsOn(context))
        assertTrue(TouchAccessibilityService.isAccessibilitySettingsOn(context))
    }
}
