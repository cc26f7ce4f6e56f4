package com.quadetra.boundrys.artemis.artemisparses

/**
 * Thrown when a keyword appears more than once in keywords_sufficient.
 *
 * @param keyword The duplicate keyword.
 */
class DuplicateKeywordSufficientException(keyword: String) :
    Exception("Duplicate keyword found in keywords_sufficient: $keyword")
