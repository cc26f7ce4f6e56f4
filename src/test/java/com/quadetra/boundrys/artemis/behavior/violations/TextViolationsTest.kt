package com.quadetra.boundrys.artemis.behavior.violations

import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TextViolationsTest {
    private val keywords = (1..3).associate { "vote$it" to "politics" } + (1..3).associate { "xxx$it" to "porn" }

    private fun violations(politics: Boolean, adult: Boolean) = TextViolations(
        keywords,
        listOf(CategoryToBlock("Politics", politics, ""), CategoryToBlock("Adult Content", adult, "")),
        "Too much %s"
    ).apply { limit = 3 }

    @Test
    fun distinctKeywordsWithinTenSecondsReachTheLimit() {
        val text = violations(politics = true, adult = true)
        assertNull(text.checkViolation("vote1", 1000))
        assertNull(text.checkViolation("vote1", 2000))
        assertNull(text.checkViolation("vote2", 3000))
        assertNull(text.checkViolation("unknown", 3500))

        val politics = text.checkViolation("vote3", 4000)!!
        assertEquals("KEYWORD_POLITICS", politics.feature)
        assertEquals("Too much politics", politics.mainText)
        assertEquals("politics", politics.highlightedText)

        (1..2).forEach { assertNull(text.checkViolation("xxx$it", 5000L + it)) }
        assertEquals("KEYWORD_ADULT CONTENT", text.checkViolation("xxx3", 6000)!!.feature)
    }

    @Test
    fun olderKeywordsArePrunedAndCountsRestartAfterAnOverlay() {
        val text = violations(politics = true, adult = false)
        text.checkViolation("vote1", 1000)
        text.checkViolation("vote2", 2000)
        assertNull(text.checkViolation("vote3", 11_500))
        assertEquals(setOf("vote2", "vote3"), text.violationListsByTopic.getValue("politics").wordFrequencyMap.keys)

        assertEquals("KEYWORD_POLITICS", text.checkViolation("vote1", 12_000)!!.feature)
        assertEquals(0, text.violationListsByTopic.getValue("politics").count)
        assertNull(text.checkViolation("vote2", 13_500))
        assertNull(text.checkViolation("vote3", 14_000))
    }

    @Test
    fun aDisabledCategoryGivesNothing() {
        val text = violations(politics = false, adult = true)
        listOf("vote1", "vote2", "vote3").forEach { assertNull(text.checkViolation(it, 1000)) }
        assertNull(violations(politics = false, adult = false).checkViolation("xxx1", 1000))
    }
}
