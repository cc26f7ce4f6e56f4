/*
 * Checks isAccessibilityServiceEnabled against the ENABLED_ACCESSIBILITY_SERVICES secure setting,
 * which holds colon-separated flattened component names.
 */
package com.quadetra.boundrys.artemis.utility

import android.provider.Settings
import com.quadetra.boundrys.artemis.services.TouchAccessibilityService
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccessibilityCheckTest {
    @Test
    fun aServiceIsOnWhenItsComponentNameIsEnabled() {
        val context = RuntimeEnvironment.getApplication()
        // Writes the setting first, then asks whether TouchAccessibilityService counts as enabled.
        val enabled = { value: String ->
            Settings.Secure.putString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, value)
            isAccessibilityServiceEnabled(context, TouchAccessibilityService::class.java)
        }

        // A match is found even when the entry follows another one after the colon.
        assertTrue(enabled("other/.A:${context.packageName}/${TouchAccessibilityService::class.java.name}"))
        // The right class name under another package is not a match, so the package must agree
        // too.
        assertFalse(enabled("other/${TouchAccessibilityService::class.java.name}"))
    }
}
