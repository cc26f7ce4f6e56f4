/*
 * Unit tests of TopicManager's builders, which parse JSON arrays into lookup maps and sets and
 * reject repeated entries with their own exceptions. Also tested are its checks on topic JSON and
 * ListStringConverter's round trip through stored text. topic() writes one topic object whose
 * insufficient keyword defaults to "x" plus the name, so two topics differ there unless a test
 * passes the same value.
 */
package com.quadetra.boundrys.artemis.artemisparses

import com.quadetra.boundrys.artemis.artemisparses.model.exceptions.DuplicateAdWordException
import com.quadetra.boundrys.artemis.artemisparses.model.exceptions.DuplicateIndustryException
import com.quadetra.boundrys.artemis.artemisparses.model.exceptions.DuplicateRestrictedAppException
import com.quadetra.boundrys.artemis.artemisparses.model.helper.ListStringConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class TopicManagerTest {

    /**
     * words_around_variety repeats "v", which the built topic holds once because that field is a
     * set (checked below).
     */
    private fun topic(name: String, sufficient: String, insufficient: String = "x$name") =
        """{"keywords_sufficient":["$sufficient"],"keywords_insufficient":["$insufficient"],""" +
            """"words_around_confirm":["c"],"words_around_variety":["v","v"],"proper_name":"$name","id_industry":"i"}"""

    @Test
    fun topicDictionaryMapsEveryKeywordToItsTopics() {
        // Both topics share the insufficient keyword "shared", while their sufficient keywords
        // differ.
        val dictionary = TopicManager.createTopicDictionary("[${topic("A", "alpha1", "shared")},${topic("B", "beta1", "shared")}]")

        assertEquals(listOf("A"), dictionary.getValue("alpha1").map { it.proper_name })
        // A keyword held by several topics maps to all of them, in input order, and insufficient
        // keywords are keys as well.
        assertEquals(listOf("A", "B"), dictionary.getValue("shared").map { it.proper_name })
        assertEquals(setOf("v"), dictionary.getValue("beta1").single().words_around_variety)
    }

    /**
     * A sufficient keyword shared by two topics is an error, unlike the shared insufficient
     * keyword above.
     */
    @Test(expected = DuplicateKeywordSufficientException::class)
    fun topicDictionaryRejectsARepeatedSufficientKeyword() {
        TopicManager.createTopicDictionary("[${topic("A", "same")},${topic("B", "same")}]")
    }

    @Test
    fun topicListsComeBackFromTheirStoredText() {
        val words = listOf("a b", "c")
        // Words that contain spaces survive conversion to stored text and back unchanged.
        assertEquals(words, ListStringConverter.fromString(ListStringConverter.fromList(words)))
    }

    @Test
    fun industryDictionaryAndItsInverse() {
        val industry = TopicManager.createIndustryWordsAroundDictionary(
            """[{"id_industry":"a","words_around_industry":["x","y"]},{"id_industry":"b","words_around_industry":["y"]}]"""
        )
        // Keys keep the input's order, a then b.
        assertEquals(listOf("a", "b"), industry.keys.toList())
        // The inverse maps each surrounding word to every industry that uses it, so y maps to both
        // a and b.
        assertEquals(mapOf("x" to hashSetOf("a"), "y" to hashSetOf("a", "b")), TopicManager.industryValueToIndustry(industry))
    }

    @Test(expected = DuplicateIndustryException::class)
    fun industryDictionaryRejectsARepeatedIndustry() {
        // The repeated industry is rejected even though both entries have empty word lists.
        TopicManager.createIndustryWordsAroundDictionary(
            """[{"id_industry":"a","words_around_industry":[]},{"id_industry":"a","words_around_industry":[]}]"""
        )
    }

    @Test
    fun configDictionaryReadsTheFirstObjectAndRejectsRepeatsAndEmptyArrays() {
        // Only the first object's restricted_apps is read, so p3 in the second object is ignored.
        assertEquals(
            hashSetOf("p1", "p2"),
            TopicManager.createConfigDictionary("""[{"restricted_apps":["p1","p2"]},{"restricted_apps":["p3"]}]""")
        )
        assertThrows(DuplicateRestrictedAppException::class.java) {
            TopicManager.createConfigDictionary("""[{"restricted_apps":["p1","p1"]}]""")
        }
        // An empty array has no first object, so the call throws NoSuchElementException.
        assertThrows(NoSuchElementException::class.java) { TopicManager.createConfigDictionary("[]") }
    }

    @Test
    fun blockedKeywordsAndTheirFlatDictionary() {
        val blocked = TopicManager.createBlockedKeywordsDictionary(
            """[{"topic":"politics","sub_header":"s","keywords":["vote","vote","senate"]},""" +
                """{"topic":"adult content","sub_header":"s","keywords":["nsfw"]}]"""
        )
        // A keyword repeated within one topic is merged into the set rather than rejected, unlike
        // repeats in the ad and restricted-app dictionaries.
        assertEquals(hashSetOf("vote", "senate"), blocked["politics"])
        // The flat form maps each keyword back to the topic it came from.
        assertEquals(
            mapOf("vote" to "politics", "senate" to "politics", "nsfw" to "adult content"),
            TopicManager.createFlatKeywordsDictionary(blocked)
        )
    }

    @Test
    fun adDetectionDictionaryRejectsARepeatedWord() {
        // Ad keywords are read from the first object into a set; a repeated word throws
        // DuplicateAdWordException instead of being merged.
        assertEquals(hashSetOf("sponsored", "ad"), TopicManager.createAdDetectionDictionary("""[{"ad_keywords":["sponsored","ad"]}]"""))
        assertThrows(DuplicateAdWordException::class.java) {
            TopicManager.createAdDetectionDictionary("""[{"ad_keywords":["ad","ad"]}]""")
        }
    }

    @Test
    fun findAdditionsReturnsTopicsWhoseNameIsNew() {
        // Only names in the second JSON that are missing from the first count as additions. B is
        // in both, and A, dropped from the second, is not reported, so the result is C alone.
        val additions = TopicManager.findAdditions("[${topic("A", "a")},${topic("B", "b")}]", "[${topic("B", "b")},${topic("C", "c")}]")
        assertEquals(listOf("C"), additions.map { it.proper_name })
    }

    @Test
    fun validateEntriesCountNeedsBothKeywordListsFilled() {
        assertTrue(TopicManager.validateEntriesCount("[${topic("A", "a")}]"))
        // Emptying the insufficient list (["xA"] becomes []) makes the entry invalid. Text that is
        // not JSON gives false rather than throwing.
        assertFalse(TopicManager.validateEntriesCount("[${topic("A", "a").replace("[\"xA\"]", "[]")}]"))
        assertFalse(TopicManager.validateEntriesCount("not json"))
    }

    @Test
    fun isValidTopicJsonAcceptsADictionaryThatParsesAndRejectsOtherKeys() {
        val json = "[${topic("A", "a")}]"
        // Building the dictionary first shows this JSON parses, so the true below is not given to
        // unparseable input.
        TopicManager.createTopicDictionary(json)
        assertTrue(TopicManager.isValidTopicJson(json))
        // Renaming proper_name to name makes the JSON invalid, as does an object where an array is
        // expected.
        assertFalse(TopicManager.isValidTopicJson(json.replace("\"proper_name\"", "\"name\"")))
        assertFalse(TopicManager.isValidTopicJson("{}"))
    }
}
