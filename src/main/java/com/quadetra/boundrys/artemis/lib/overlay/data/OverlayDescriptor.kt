package com.quadetra.boundrys.artemis.lib.overlay.data

/**
 * What the overlay shows: [feature] is "VIOLATION" or "KEYWORD_<TOPIC>", [mainText] is typed out,
 * [highlightedText] is coloured; [total] and [limit] are the video count and limit of a violation.
 */
class OverlayDescriptor(
    val feature: String,
    val mainText: String,
    val highlightedText: String?,
    val total: String?,
    val limit: String?
)
