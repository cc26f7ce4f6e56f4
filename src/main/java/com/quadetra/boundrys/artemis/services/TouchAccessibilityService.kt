package com.quadetra.boundrys.artemis.services

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quadetra.artemis.R
import com.quadetra.boundrys.artemis.ArtemisExt
import com.quadetra.boundrys.artemis.ArtemisInternalUtils
import com.quadetra.boundrys.artemis.artemisparses.TopicManager
import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import com.quadetra.boundrys.artemis.behavior.models.behavior.topic.TopicSeenInterval
import com.quadetra.boundrys.artemis.behavior.Utility
import com.quadetra.boundrys.artemis.behavior.toLower
import com.quadetra.boundrys.artemis.behavior.violations.LanguageUtils
import com.quadetra.boundrys.artemis.behavior.violations.PlatformViolations
import com.quadetra.boundrys.artemis.behavior.violations.TextViolations
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiter
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiterForeground
import com.quadetra.boundrys.artemis.lib.overlay.Overlay
import com.quadetra.boundrys.artemis.utility.isAccessServiceEnabled
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.quadetra.boundrys.artemis.lib.overlay.data.AccessibilityEvent as AccessibilityEventRow

/**
 * The library's accessibility service: it reads the words of the active window on each event,
 * blocks the enabled content categories and the short videos past their daily limit with the
 * overlay, and records the events and the topic encounters. Its companion holds the connection
 * state that General.kt posts and the "is it on" check.
 */
open class TouchAccessibilityService : AccessibilityService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO +
        CoroutineExceptionHandler { _, e -> FirebaseCrashlytics.getInstance().recordException(e) })
    private lateinit var ext: ArtemisExt
    protected lateinit var overlay: Overlay
    private var topicManager: TopicManager? = null
    private lateinit var categories: List<CategoryToBlock>
    @Volatile private lateinit var textViolations: TextViolations
    private lateinit var platformViolations: PlatformViolations
    // The limiters' settings (id, enabled, limit) that platformViolations was last given; the
    // counts are this service's own, so stored counts alone never replace them.
    private lateinit var limiterSettings: List<List<Any>>
    // The limiters as stored (the sheet's own settings) and the apps whose short videos the
    // blocking tab blocks outright.
    @Volatile private var storedLimiters: Map<String, VideoLimiter> = emptyMap()
    @Volatile private var blockedApps: Set<String> = emptySet()
    private var appUpdateReceiver: AppUpdateReceiver? = null

    override fun onCreate() {
        super.onCreate()
        ext = ArtemisExt.getInstance(applicationContext)
        overlay = Overlay(WeakReference(this))
        // Without the dictionaries (libartemis or its files) there is no keyword blocking.
        topicManager = runCatching { TopicManager.getInstance() }.onFailure { Timber.e(it) }.getOrNull()
        runBlocking {
            blockCategories(ext.categoryToBlockRepository.getAllCategoriesSync())
            limitVideos(ext.videoLimiterRepository.getAllVideoLimitersSync(),
                ext.videoLimiterForegroundRepository.getAllVideoForegroundLimiters(), true)
        }
        scope.launch {
            ext.categoryToBlockRepository.getAllCategories().collect { if (it != categories) blockCategories(it) }
        }
        scope.launch {
            ext.videoLimiterRepository.getAllVideoLimiters()
                .combine(ext.videoLimiterForegroundRepository.getAllVideoForegroundLimitersFlow()) { limiters, foregrounds -> limiters to foregrounds }
                .collect { (limiters, foregrounds) -> limitVideos(limiters, foregrounds, false) }
        }
    }

    private fun blockCategories(categories: List<CategoryToBlock>) {
        this.categories = categories
        textViolations = TextViolations(
            topicManager?.keywordsToTopic ?: emptyMap(), categories, getString(R.string.blocking_topic)
        )
    }

    /**
     * The stored limiters, where each app whose foreground limiter is enabled gets a limit of 0
     * instead: its first new short video puts up the overlay.
     */
    private fun limitVideos(limiters: List<VideoLimiter>, foregrounds: List<VideoLimiterForeground>, first: Boolean) {
        storedLimiters = limiters.associateBy { it.id }
        blockedApps = foregrounds.filter { it.enabled }.map { it.id }.toSet()
        val blocked = Utility.buildVideoLimits(0).filter { it.id in blockedApps }.map { it.copy(enabled = true, limit = 0) }
        val effective = storedLimiters + blocked.associateBy { it.id }
        val settings = effective.values.map { listOf(it.id, it.enabled, it.limit) }
        if (first) {
            platformViolations = PlatformViolations(effective, LanguageUtils.getCurrentLanguage(this))
        } else if (settings != limiterSettings) {
            platformViolations.updateLimiters(effective)
        }
        limiterSettings = settings
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        val apk = event?.packageName?.toString() ?: return
        val sentences = mutableListOf<String>()
        rootInActiveWindow?.let { readText(it, sentences) }
        if (sentences.isEmpty()) return
        val time = System.currentTimeMillis()
        val words = sentences.flatMap { it.toLower().split(WORD_SEPARATORS) }.filter { it.isNotEmpty() }
        scope.launch {
            ext.accessibilityEventRepository.insert(AccessibilityEventRow(apk, sentences.joinToString("\n"), time))
        }
        topicManager?.let { recordTopics(it, words, apk, time, event.eventType) }

        val videoLimit = platformViolations.checkViolation(sentences, apk, time)
        if (platformViolations.shouldUpdate()) {
            val counted = platformViolations.limitsToUpdate()
            // What platformViolations holds now, which a day change may have reset.
            limiterSettings = counted.map { listOf(it.id, it.enabled, it.limit) }
            // A blocked app's count goes into its stored limiter; the stored settings stay.
            val limiters = counted.mapNotNull {
                if (it.id in blockedApps) storedLimiters[it.id]?.copy(videoCount = it.videoCount, duration = it.duration) else it
            }
            scope.launch { ext.videoLimiterRepository.insertVideoLimiters(limiters) }
        }
        val keywords = words.mapNotNull { textViolations.checkViolation(it, time) }.firstOrNull()
        (videoLimit ?: keywords)?.let { overlay.triggerOverlay(it, overlayCallback) }
    }

    private fun readText(node: AccessibilityNodeInfo, sentences: MutableList<String>) {
        listOfNotNull(node.text, node.contentDescription).filter { it.isNotBlank() }.forEach { sentences.add(it.toString()) }
        for (i in 0 until node.childCount) node.getChild(i)?.let { readText(it, sentences) }
    }

    /**
     * One row per topic that a word on screen makes sure of: a sufficient keyword alone, or any
     * keyword with one of the topic's confirming words around it.
     */
    private fun recordTopics(topics: TopicManager, words: List<String>, apk: String, time: Long, eventType: Int) {
        val onScreen = words.toHashSet()
        val date = Date(time)
        val userId by lazy { ArtemisInternalUtils.getOrSetUserId(this) }
        val rows = words.distinct().flatMap { word ->
            topics.topics[word].orEmpty()
                .filter { it.isSufficient(word) || it.words_around_confirm.any(onScreen::contains) }
                .map { topic ->
                    TopicSeenInterval(
                        userId = userId,
                        product = topic.proper_name,
                        word = word,
                        apk = apk,
                        timeEpoch = time,
                        timeDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date),
                        timeHms = SimpleDateFormat("HH:mm:ss", Locale.US).format(date),
                        wordsAroundVariety = topic.words_around_variety.filter(onScreen::contains).joinToString(","),
                        wordsAroundIndustry = topics.industry[topic.id_industry].orEmpty().filter(onScreen::contains).joinToString(","),
                        sentiment = 0.0,
                        isAd = topics.adDetection.any(onScreen::contains),
                        eventType = AccessibilityEvent.eventTypeToString(eventType)
                    )
                }
        }
        if (rows.isNotEmpty()) scope.launch { ext.topicSeenRepository.saveAll(rows) }
    }

    protected val overlayCallback = object : Overlay.OverlayCallback {
        override fun onOverlayAdded() = Timber.d("Overlay added")
        override fun onContextUnavailable() = Timber.d("Overlay: no context")
        override fun onPermissionDenied() = Timber.d("Overlay: no permission to draw over other apps")
        override fun onWindowManagerUnavailable() = Timber.d("Overlay: no window manager")
        override fun onLayoutInflationFailed() = Timber.d("Overlay: layout not inflated")
        override fun onCloseButtonNotFound() = Timber.d("Overlay: no close button")
        override fun onTextViewNotFound() = Timber.d("Overlay: no text view")
        override fun onCancelClicked() = Timber.d("Overlay closed")
    }

    override fun onInterrupt() {}

    /** Package broadcasts reach only receivers registered at run time, so this one is kept while connected. */
    override fun onServiceConnected() {
        super.onServiceConnected()
        val filter = IntentFilter().apply {
            listOf(Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_REPLACED,
                Intent.ACTION_PACKAGE_CHANGED, Intent.ACTION_PACKAGE_RESTARTED, Intent.ACTION_PACKAGE_FULLY_REMOVED).forEach(::addAction)
            addDataScheme("package")
        }
        appUpdateReceiver = AppUpdateReceiver().also { registerReceiver(it, filter) }
    }

    override fun onDestroy() {
        appUpdateReceiver?.let(::unregisterReceiver)
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private val WORD_SEPARATORS = Regex("[^\\p{L}\\p{N}]+")
        private val networkConnected = MutableLiveData<Boolean>()

        /** True while Wi-Fi or cellular is up, as General.kt's connection checks post it. */
        fun isNetworkConnected(): MutableLiveData<Boolean> = networkConnected

        fun isAccessibilitySettingsOn(context: Context): Boolean = isAccessServiceEnabled(context)
    }
}
