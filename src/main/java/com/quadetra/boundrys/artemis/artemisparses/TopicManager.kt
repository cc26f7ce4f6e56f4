package com.quadetra.boundrys.artemis.artemisparses

import com.quadetra.boundrys.artemis.artemisparses.model.AdDetection
import com.quadetra.boundrys.artemis.artemisparses.model.Config
import com.quadetra.boundrys.artemis.artemisparses.model.Industry
import com.quadetra.boundrys.artemis.artemisparses.model.KeywordObj
import com.quadetra.boundrys.artemis.artemisparses.model.TopicSerialize
import com.quadetra.boundrys.artemis.artemisparses.model.exceptions.DuplicateAdWordException
import com.quadetra.boundrys.artemis.artemisparses.model.exceptions.DuplicateIndustryException
import com.quadetra.boundrys.artemis.artemisparses.model.exceptions.DuplicateRestrictedAppException
import com.quadetra.boundrys.artemis.artemisparses.model.helper.Topic

import java.io.IOException

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray

import timber.log.Timber

class TopicManager private constructor() {
    // map: keyword - topics that contain it
    var topics: Map<String, List<Topic>> = HashMap()

    // map: industry type - set of words around it
    var industry: Map<String, HashSet<String>> = HashMap()

    // map: word around - Set of industry types
    var industryValueToIndustry: Map<String, HashSet<String>> = HashMap()

    // set of restricted apps, default: []
    var restrictedApps: HashSet<String> = HashSet()

    // keywords dictionary
    // map key: topic, value: set of keywords to block
    var keywordsToBlock: Map<String, HashSet<String>> = HashMap()

    // flat keywords dictionary
    // map key: keyword, value: topic
    var keywordsToTopic: Map<String, String> = HashMap()

    // set of ad keywords
    var adDetection: HashSet<String> = HashSet()

    /**
     * Order matters: industryValueToIndustry reads industry and keywordsToTopic reads
     * keywordsToBlock, so each is built after its source. Any parse or duplicate exception escapes
     * the constructor.
     */
    init {
        val jsonConfig = NativeLib.getJsonConfig()
        val jsonConfigIndustry = NativeLib.getJsonConfigIndustry()
        val jsonConfigConfig = NativeLib.getJsonConfigConfig()
        val jsonConfigKeywords = NativeLib.getJsonConfigKeywords()
        val jsonConfigAdKeywords = NativeLib.getJsonConfigAdKeywords()

        topics = createTopicDictionary(jsonConfig)
        industry = createIndustryWordsAroundDictionary(jsonConfigIndustry)
        industryValueToIndustry = industryValueToIndustry(industry)
        restrictedApps = createConfigDictionary(jsonConfigConfig)
        keywordsToBlock = createBlockedKeywordsDictionary(jsonConfigKeywords)
        keywordsToTopic = createFlatKeywordsDictionary(keywordsToBlock)
        adDetection = createAdDetectionDictionary(jsonConfigAdKeywords)
    }

    companion object {
        private var instance: TopicManager? = null

        /**
         * Reads a resource file as UTF-8 text; null when the resource can't be found.
         */
        @Throws(IOException::class)
        fun loadJSONFromResource(fileName: String): String? {
            // The anonymous object supplies a class loader from this code. A null loader or a
            // missing resource yields null, and use closes the stream after reading.
            val classLoader = object {}.javaClass.classLoader
            return classLoader?.getResourceAsStream(fileName)?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
        }

        /**
         * Returns the topics of newJson whose proper_name does not appear in previousJson.
         */
        fun findAdditions(previousJson: String, newJson: String): List<Topic> {
            val previousTopics = Json.decodeFromString(
                ListSerializer(TopicSerialize.serializer()),
                previousJson
            )

            val topics = Json.decodeFromString(
                ListSerializer(TopicSerialize.serializer()),
                newJson
            )

            val newTopics = ArrayList<Topic>()
            // Topics match on proper_name only. Each new topic is checked against every previous
            // one, so the cost grows with the product of both sizes. Example: previous [A,B] and
            // new [B,C] return [C]. A name repeated in newJson but absent from previousJson is
            // returned once per repeat.
            for (newTopic in topics) {
                var isNew = true
                for (previousTopic in previousTopics) {
                    if (previousTopic.proper_name == newTopic.proper_name) {
                        isNew = false
                        break
                    }
                }
                if (isNew) newTopics.add(newTopic.toTopic())
            }

            return newTopics
        }

        /**
         * Lazily creates one shared instance. If the constructor throws, instance stays null and
         * the next call tries again.
         */
        fun getInstance(): TopicManager {
            if (instance == null) {
                instance = TopicManager()
            }
            return instance!!
        }

        /**
         * Gets the topic dictionary.
         *
         * @param json the JSON configuration topics
         * @return the map containing the topic dictionary
         * @throws DuplicateKeywordSufficientException if a duplicate keyword sufficient is found
         */
        fun createTopicDictionary(json: String): Map<String, List<Topic>> {
            val topicDictionary = mutableMapOf<String, MutableList<Topic>>()
            val keywordsSufficientSet = HashSet<String>()

            val topicList = Json.decodeFromString(
                ListSerializer(TopicSerialize.serializer()),
                json
            )
            val topicArr: List<Topic> = topicList.map { serializedTopic ->
                serializedTopic.toTopic()
            }

            parseTopics(topicArr, keywordsSufficientSet, topicDictionary)
            return topicDictionary
        }

        /**
         * Parses the given list of Topic objects and populates the provided Map accordingly.
         *
         * @param topics The list of Topic objects to be parsed.
         * @param sufficientHash The set of known keywords_sufficient; a keyword found in it is a duplicate.
         * @param dictionary The Map to store the topics based on keywords_sufficient and keywords_insufficient.
         * @throws DuplicateKeywordSufficientException If a duplicate keywords_sufficient is found.
         */
        fun parseTopics(
            topics: List<Topic>,
            sufficientHash: HashSet<String>,
            dictionary: MutableMap<String, MutableList<Topic>>
        ) {
            for (topic in topics) {
                if (topic.keywords_insufficient.contains("alpha")) {
                    Timber.d("alpha")
                }

                // Both sufficient and insufficient keywords map to every topic that lists them. A
                // keyword in both lists of one topic adds that topic to its list twice.
                for (keywordSufficient in topic.keywords_sufficient) {
                    if (sufficientHash.contains(keywordSufficient)) {
                        throw DuplicateKeywordSufficientException(keywordSufficient)
                    }
                    sufficientHash.add(keywordSufficient)

                    if (dictionary.containsKey(keywordSufficient)) {
                        dictionary[keywordSufficient]?.add(topic)
                    } else {
                        dictionary[keywordSufficient] = mutableListOf(topic)
                    }
                }

                for (keywordInsufficient in topic.keywords_insufficient) {
                    if (dictionary.containsKey(keywordInsufficient)) {
                        dictionary[keywordInsufficient]?.add(topic)
                    } else {
                        dictionary[keywordInsufficient] = mutableListOf(topic)
                    }
                }
            }
        }

        /**
         * Retrieves the dictionary of words around industry keywords from the given JSON.
         * Each industry ID is mapped to its set of words around it.
         *
         * @param json the JSON contents as a string.
         * @return A map containing the industry IDs as keys and their words around as values.
         * @throws DuplicateIndustryException if a duplicate industry ID is found.
         */
        fun createIndustryWordsAroundDictionary(json: String): Map<String, HashSet<String>> {
            val industries = Json.decodeFromString(
                ListSerializer(Industry.serializer()),
                json
            )
            val wordsAroundByIndustry = LinkedHashMap<String, HashSet<String>>()
            for (industry in industries) {
                // A repeated id_industry throws instead of merging. LinkedHashMap keeps the ids in
                // file order.
                if (wordsAroundByIndustry.containsKey(industry.id_industry)) {
                    throw DuplicateIndustryException(industry.id_industry)
                }
                wordsAroundByIndustry[industry.id_industry] =
                    industry.words_around_industry.toHashSet()
            }

            return wordsAroundByIndustry
        }

        /**
         * Retrieves the dictionary of restricted apps from the given JSON.
         *
         * @param json the JSON contents as a string.
         * @return the dictionary of restricted apps
         * @throws DuplicateRestrictedAppException if a duplicate restricted app is found
         */
        fun createConfigDictionary(
            json: String
        ): HashSet<String> {
            val configs = Json.decodeFromString(
                ListSerializer(Config.serializer()),
                json
            )
            // Only the first config object is read. An empty array makes first() throw
            // NoSuchElementException.
            val config = configs.first()
            val restrictedAppSet = HashSet<String>()

            for (app in config.restricted_apps) {
                if (restrictedAppSet.contains(app)) {
                    throw DuplicateRestrictedAppException(app)
                }
                restrictedAppSet.add(app)
            }

            return restrictedAppSet
        }

        /**
         * Creates a flat keywords dictionary from the given blocked keywords dictionary.
         *
         * @param json a map where the keys are topics and the values are hash sets of keywords
         * @return a map where the keys are keywords and the values are their topics
         */
        fun createFlatKeywordsDictionary(json: Map<String, HashSet<String>>): Map<String, String> {
            // toMap keeps the last pair for a repeated key. A keyword listed under two topics
            // therefore maps to just one of them, chosen by the map's iteration order. Example:
            // {"t1":{"k"},"t2":{"k"}} gives "k" mapped to either "t1" or "t2".
            return json.flatMap { (key, value) ->
                value.map { Pair(it, key) }
            }.toMap()
        }

        /**
         * Creates the blocked keywords dictionary from the given JSON.
         *
         * @param json json in the keywords dict file
         * @return a map where the keys are topics and the values are hash sets of keywords
         */
        fun createBlockedKeywordsDictionary(json: String): Map<String, HashSet<String>> {
            val keywordsArrForBlocking = Json.decodeFromString(
                ListSerializer(KeywordObj.serializer()),
                json
            )

            val keywordsDictionary = HashMap<String, HashSet<String>>()

            for (keywordObj in keywordsArrForBlocking) {
                val keywordSet = HashSet<String>()

                for (keyword in keywordObj.keywords) {
                    if (!keywordSet.contains(keyword)) {
                        keywordSet.add(keyword)
                    }
                }
                // A topic appearing twice in the array replaces its earlier keyword set instead of
                // merging with it.
                keywordsDictionary[keywordObj.topic] = keywordSet
            }
            return keywordsDictionary
        }

        /**
         * Creates an ad detection dictionary from the given JSON configuration keywords.
         *
         * @param json the JSON configuration keywords
         * @return the set of ad keywords
         * @throws DuplicateAdWordException if a duplicate ad word is encountered
         */
        fun createAdDetectionDictionary(json: String): HashSet<String> {
            val keywordsArrForAdDetection = Json.decodeFromString(
                ListSerializer(AdDetection.serializer()),
                json
            )
            val adWords = HashSet<String>()

            // Only the first object's ad_keywords are read. An empty array makes first() throw
            // NoSuchElementException.
            for (word in keywordsArrForAdDetection.first().ad_keywords) {
                if (adWords.contains(word)) {
                    throw DuplicateAdWordException(word)
                }
                adWords.add(word)
            }

            return adWords
        }

        /**
         *struct to find the set of industry by set of words_around
         */
        fun industryValueToIndustry(industry: Map<String, HashSet<String>>): Map<String, HashSet<String>> {
            // Inverts the industry map. Example: {"a":{"x","y"},"b":{"y"}} gives
            // {"x":{"a"},"y":{"a","b"}}.
            val industryValueToIndustry = mutableMapOf<String, HashSet<String>>()

            industry.forEach { (id, set) ->
                set.forEach { element ->
                    industryValueToIndustry.getOrPut(element) { hashSetOf() }.add(id)
                }
            }

            return industryValueToIndustry
        }

        /**
         * Validates the entries count of a JSON configuration for topics.
         *
         * @param json The JSON configuration topics as a string.
         * @return True if the entries count is valid, false otherwise.
         */
        fun validateEntriesCount(json: String): Boolean {
            // Any parse error returns false. An empty array returns true, because all is true when
            // there are no elements.
            return try {
                val topicList = Json.decodeFromString(
                    ListSerializer(Topic.serializer()),
                    json
                )

                topicList.all { topic ->
                    topic.keywords_sufficient.isNotEmpty() && topic.keywords_insufficient.isNotEmpty()
                }
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Checks that every object of the JSON topics array has exactly the expected fields.
         *
         * @param json The JSON configuration topics as a string.
         * @return True if all objects have the expected fields, false otherwise.
         */
        fun isValidTopicJson(json: String): Boolean {
            return try {
                val jsonElement = Json.parseToJsonElement(json)

                val jsonArray = jsonElement.jsonArray
                // Each object's key set must equal expectedKeys exactly, so a missing or extra
                // field fails. A non-object element or non-array input throws, and the catch turns
                // that into false. An empty array passes.
                jsonArray.all { element ->
                    val jsonObject = element as JsonObject

                    val keys = jsonObject.keys
                    val expectedKeys =
                        setOf(
                            "keywords_sufficient",
                            "keywords_insufficient",
                            "words_around_confirm",
                            "words_around_variety",
                            "proper_name",
                            "id_industry"
                        )
                    keys == expectedKeys
                }
            } catch (e: Exception) {
                false
            }
        }

    }


}
