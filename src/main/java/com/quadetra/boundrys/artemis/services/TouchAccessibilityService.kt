package com.quadetra.boundrys.artemis.services

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.view.accessibility.AccessibilityEvent
import androidx.lifecycle.MutableLiveData
import com.quadetra.boundrys.artemis.utility.isAccessServiceEnabled

/**
 * The library's accessibility service. Its companion holds the connection state that General.kt
 * posts and the "is it on" check.
 */
open class TouchAccessibilityService : AccessibilityService() {
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    companion object {
        private val wifiConnected = MutableLiveData<Boolean>()

        /** True while Wi-Fi or cellular is up, as General.kt's connection checks post it. */
        fun isWifiConnected(): MutableLiveData<Boolean> = wifiConnected

        fun isAccessibilitySettingsOn(context: Context): Boolean = isAccessServiceEnabled(context)
    }
}
