/*
 * Round-trips each SharedPreferencesUtil setting and checks that the values don't leak into one
 * another's keys. It also checks that the user id is created on the first getOrSetUserId call and
 * then returned unchanged, both by that call and by the preference getter.
 */
package com.quadetra.boundrys.artemis.utility

import com.quadetra.boundrys.artemis.ArtemisInternalUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesUtilTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun settingsRoundTripEachUnderItsOwnKey() {
        // The defaults before any write are "1.0" for the app version and null for the panelist
        // id.
        assertEquals("1.0", SharedPreferencesUtil.getAppVersion(context))
        assertNull(SharedPreferencesUtil.getPanelistId(context))
        SharedPreferencesUtil.setAppVersion(context, "2.1")
        SharedPreferencesUtil.setLanguage(context, "de")
        SharedPreferencesUtil.setPanelistId(context, "p-7")
        SharedPreferencesUtil.setFirstTimeUsage(context, true)
        SharedPreferencesUtil.setPlayEnabled(context, true)
        SharedPreferencesUtil.setLimitRemindersEnabled(context, true)
        SharedPreferencesUtil.setNotificationDialogShown(context, true)
        SharedPreferencesUtil.setBlockingServiceRunning(context, true)

        assertEquals("2.1", SharedPreferencesUtil.getAppVersion(context))
        assertEquals("de", SharedPreferencesUtil.getLanguage(context))
        assertEquals("p-7", SharedPreferencesUtil.getPanelistId(context))
        assertTrue(SharedPreferencesUtil.getFirstTimeUsage(context))
        // Onboarding was never set, so it stays false after all the other writes, which shows they
        // use other keys.
        assertFalse(SharedPreferencesUtil.isOnboardingSeen(context))
        assertTrue(SharedPreferencesUtil.getPlayEnabled(context))
        assertTrue(SharedPreferencesUtil.isLimitRemindersEnabled(context))
        assertTrue(SharedPreferencesUtil.getNotificationDialogShown(context))
        // The AS variant is a separate flag from the notification dialog flag set above.
        assertFalse(SharedPreferencesUtil.getNotificationDialogShownAS(context))
        assertTrue(SharedPreferencesUtil.isBlockingServiceRunning(context))
    }

    @Test
    fun theUserIdIsMadeOnceAndKept() {
        // The first call creates an id and stores it.
        val id = ArtemisInternalUtils.getOrSetUserId(context)

        // A second call returns the stored id instead of making a new one.
        assertEquals(id, ArtemisInternalUtils.getOrSetUserId(context))
        // The id is stored under the key getUserIdPref reads.
        assertEquals(id, SharedPreferencesUtil.getUserIdPref(context))
    }
}
