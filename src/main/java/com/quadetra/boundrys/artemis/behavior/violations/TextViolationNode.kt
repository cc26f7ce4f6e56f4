package com.quadetra.boundrys.artemis.behavior.violations

/**
 * One keyword seen at [time], a node of [LinkedKeywordTopicViolationList].
 */
class TextViolationNode(val category: String, val word: String, val time: Long) {
    var next: TextViolationNode? = null
}
