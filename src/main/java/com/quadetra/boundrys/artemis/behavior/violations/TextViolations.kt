/*
 * Counts keywords of blocked topics per topic and returns a block overlay once a topic's
 * wordFrequencyMap reaches limit entries. A keyword maps to a raw topic and then to a readable
 * name, and only a readable name that matches an enabled category, lowercased, is counted. Each
 * hit is added to the topic's LinkedKeywordTopicViolationList. Reaching the limit clears every
 * topic's list.
 */
package com.quadetra.boundrys.artemis.behavior.violations

import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import com.quadetra.boundrys.artemis.behavior.toLower
import com.quadetra.boundrys.artemis.lib.overlay.data.OverlayDescriptor
import com.quadetra.boundrys.artemis.utility.record

class TextViolations(
    keywordsToTopic: Map<String, String>,
    categoriesToBlock: List<CategoryToBlock>,
    blockingTopicInterp: String,
) {
    private var keywordTopics: Map<String, String>
    private var categoriesToBlock: List<CategoryToBlock>
    val blockingTopicInterp: String
    var limit = 20

    /**
     * Keyed by readable topic name, not by raw topic.
     */
    var violationListsByTopic = HashMap<String, LinkedKeywordTopicViolationList>()
    val enabledCategories: Map<String, CategoryToBlock>
    var violationMsg: String = ""

    init {
        keywordTopics = keywordsToTopic
        this.categoriesToBlock = categoriesToBlock
        this.blockingTopicInterp = blockingTopicInterp
        // Only enabled categories, keyed by lowercased category name, so a category "Adult
        // Content" matches the readable topic "adult content".
        enabledCategories = this.categoriesToBlock
            .filter { it.enabled }
            .associateBy { it.category.toLower() }
    }

    @Suppress("SameParameterValue")
    fun checkViolation(
        word: String? = null,
        time: Long = 0
    ): OverlayDescriptor? {
        if (enabledCategories.isEmpty()) return null
        try {
            if (word != null) {
                // Word to raw topic to readable name: a keyword mapped to "porn" yields "adult
                // content". An unknown word or topic gives null and nothing is counted.
                val topic = topicToReadableName[keywordTopics[word]]

                if (topic != null && enabledCategories.containsKey(topic)) {
                    if (!violationListsByTopic.containsKey(topic)) {

                        violationListsByTopic[topic] = LinkedKeywordTopicViolationList()
                        violationListsByTopic[topic]?.add(TextViolationNode(topic, word, time))
                    } else {
                        violationListsByTopic[topic]?.add(TextViolationNode(topic, word, time))
                    }
                    // Uses the size of the topic's wordFrequencyMap, not its values, and fires on
                    // reaching limit (20 by default), not only on exceeding it.
                    val entrySize = violationListsByTopic[topic]?.wordFrequencyMap?.size ?: 0
                    if (entrySize >= limit) {
                        // Clears every topic's list, not just this one, so all topics start
                        // counting again after a block.
                        violationListsByTopic.map { it.value.clear() }

                        // interpolations
                        val blockingTopic = String.format(
                            blockingTopicFormat,
                            topicToReadableNameHighlight[keywordTopics[word]]
                        )
                        val topicDisplayed = topicToReadableNameHighlight[keywordTopics[word]]
                        // The id uses the uppercased readable topic, e.g. "KEYWORD_ADULT CONTENT";
                        // the message is blockingTopicFormat formatted with the short highlight
                        // name.
                        return OverlayDescriptor("KEYWORD_${topic.uppercase()}",blockingTopic, topicDisplayed, null, null)
                    } else {
                        return null
                    }
                }
            } else {
                // With no word, this branch only scans frequencies: any value above limit clears
                // every list, yet the call still returns null.
                if (violationListsByTopic.values.isNotEmpty()) {
                    for (topicLinkedList in violationListsByTopic.values) {

                        val wordFrequencies = topicLinkedList.wordFrequencyMap
                        if (wordFrequencies.isNotEmpty()) {
                            for (item in wordFrequencies) {
                                if (item.value > this.limit) {

                                    violationListsByTopic.map{ it.value.clear()}
                                    return null
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.record()
        }
        return null
    }

    val topicToReadableName: HashMap<String, String> = hashMapOf<String, String>(
        "porn" to "adult content",
        "politics" to "politics"
    )
    val topicToReadableNameHighlight: HashMap<String, String> = hashMapOf<String, String>(
        "porn" to "adult",
        "politics" to "politics"
    )
    private val blockingTopicFormat: String = blockingTopicInterp
}
