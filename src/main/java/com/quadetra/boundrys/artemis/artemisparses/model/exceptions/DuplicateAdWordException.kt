/*
 * Defines the error raised when an ad word occurs more than once.
 */
package com.quadetra.boundrys.artemis.artemisparses.model.exceptions

class DuplicateAdWordException(adWord: String) : Exception("Duplicate ad word: $adWord")
