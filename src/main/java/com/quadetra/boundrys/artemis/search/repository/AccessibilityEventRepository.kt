package com.quadetra.boundrys.artemis.search.repository

import com.quadetra.boundrys.artemis.lib.overlay.dao.AccessibilityEventDAO
import com.quadetra.boundrys.artemis.lib.overlay.data.AccessibilityEvent

class AccessibilityEventRepository(private val dao: AccessibilityEventDAO) {

    suspend fun insert(accessibilityEvent: AccessibilityEvent) {
        dao.insert(accessibilityEvent)
    }
}
