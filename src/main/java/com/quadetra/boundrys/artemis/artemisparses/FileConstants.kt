/*
 * Holds the names of JSON data files as fixed string constants, read by name from one shared
 * object that has no other state or behaviour.
 */
package com.quadetra.boundrys.artemis.artemisparses

/**
 * Object that holds the names of various files.
 */
object FileConstants {
    val TOPICS: String =
        "dict_main_origin_file_2024_11-08_ArtemisV17.json"
    val TOPICS_PREV: String = "dict_main_origin_file_2024_08_21.json"
    val DICTIONARY_INDUSTRY: String = "dict_industry_words_around_2024_11_08.json"
    val KEYWORD_MAPPER: String = "dict_main_keywords.json"
    val CONFIGS: String = "config_2024_01_09.json"
}
