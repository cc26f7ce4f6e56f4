package com.quadetra.boundrys.artemis.artemisparses.model.exceptions

/**
 * Message carries the repeated app name so the caller can see which entry clashed.
 */
class DuplicateRestrictedAppException(appName: String) : Exception("Duplicate restricted app found: $appName") {
}
