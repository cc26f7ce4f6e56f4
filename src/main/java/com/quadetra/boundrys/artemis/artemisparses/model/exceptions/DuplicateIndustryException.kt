/*
 * Defines the error raised when an industry name occurs twice.
 */
package com.quadetra.boundrys.artemis.artemisparses.model.exceptions

class DuplicateIndustryException(industryName: String) : Exception("Duplicate industry found: $industryName") {
}
