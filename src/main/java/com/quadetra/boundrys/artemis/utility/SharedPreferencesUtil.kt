/*
 * Stores small app settings such as first-run and onboarding flags, the app version, user,
 * panelist and language ids, feature toggles and dialog-shown flags. Most values go through a
 * Preferences DataStore named "settings". Every setter and getter there wraps its suspend call in
 * runBlocking, so callers get a plain result on the calling thread. Getters read the current
 * snapshot and fall back to a default when the key is absent. Only the blocking-service flag lives
 * in a separate SharedPreferences file, which the DataStore getters never read.
 */
package com.quadetra.boundrys.artemis.utility

import android.content.Context

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

object SharedPreferencesUtil {

    // Extension property to get DataStore instance
    private val Context.dataStore by preferencesDataStore(name = "settings")

    /**
     * This key is distinct from KEY_FIRST_TIME, so setOnboardingSeen and setFirstTimeUsage keep
     * two independent flags.
     */
    private const val PREF_ONBOARDING_SEEN = "PREF_ONBOARDING_SEEN"
    private const val PREF_NAME = "onboarding_prefs"
    /**
     * Shares its text with PREF_NAME, but this one names a DataStore key and PREF_NAME names a
     * SharedPreferences file, so the two never meet in one store.
     */
    private const val KEY_FIRST_TIME = "onboarding_prefs"
    private const val KEY_APP_VERSION = "app_version"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_LANGUAGE = "language_id"
    private const val KEY_PANELIST_ID = "panelist_id"
    private const val KEY_PLAY_ENABLED = "play_enabled"
    private const val KEY_LIMIT_REMINDER_ENABLED = "is_limit_reminder_enabled"
    // Keys for the notification permission dialog
    private const val KEY_NOTIFICATION_DIALOG_SHOWN = "notification_dialog_shown"
    private const val KEY_NOTIFICATION_DIALOG_SHOWN_AS = "notification_dialog_shown_as"
    // Service state tracking (using SharedPreferences for synchronous access)
    private const val KEY_BLOCKING_SERVICE_RUNNING = "blocking_service_running"

    /**
     * Save boolean to DataStore
     */
    @Throws(InterruptedException::class)
    fun setFirstTimeUsage(context: Context, seen: Boolean): Preferences = runBlocking {
        // Keys are rebuilt from the constant on each call, and equal names map to the same stored
        // entry, so setter and getter stay paired only while they use the same constant.
        val key = booleanPreferencesKey(KEY_FIRST_TIME)
        // edit applies the change as one transaction and returns the resulting Preferences
        // snapshot, which becomes the return value; runBlocking holds the calling thread until
        // that write finishes.
        context.dataStore.edit { prefs ->
            prefs[key] = seen
        }
    }

    /**
     * Read value from DataStore
     */
    @Throws(InterruptedException::class)
    fun getFirstTimeUsage(context: Context): Boolean = runBlocking {
        val key = booleanPreferencesKey(KEY_FIRST_TIME)
        // first() takes the current snapshot and stops collecting; on a fresh install the key is
        // absent and the result is false.
        context.dataStore.data.first()[key] ?: false
    }

    /**
     * Save string in DataStore
     */
    fun setAppVersion(context: Context, version: String): Preferences = runBlocking {
        val key = stringPreferencesKey(KEY_APP_VERSION)

        context.dataStore.edit { prefs ->
            prefs[key] = version
        }
    }

    /**
     * Read string value from DataStore
     */
    fun getAppVersion(context: Context): String = runBlocking {
        val key = stringPreferencesKey(KEY_APP_VERSION)
        // A version never saved reads as "1.0", so callers cannot tell "never stored" from a
        // stored "1.0".
        context.dataStore.data.first()[key] ?: "1.0"
    }

    // Save user id string
    fun setUserId(context: Context, value: String): Preferences = runBlocking {
        val key = stringPreferencesKey(KEY_USER_ID)
        context.dataStore.edit { prefs -> prefs[key] = value }
    }

    fun getUserIdPref(context: Context): String? = runBlocking {
        val key = stringPreferencesKey(KEY_USER_ID)
        // Unlike the boolean getters there is no default here: an id never set comes back as null.
        context.dataStore.data.first()[key]
    }

    // Save language string
    @Throws(InterruptedException::class)
    fun setLanguage(context: Context, value: String): Preferences = runBlocking {
        val key = stringPreferencesKey(KEY_LANGUAGE)
        context.dataStore.edit { prefs -> prefs[key] = value }
    }

    @Throws(InterruptedException::class)
    fun getLanguage(context: Context): String? = runBlocking {
        val key = stringPreferencesKey(KEY_LANGUAGE)
        // Returns null until setLanguage has stored a value.
        context.dataStore.data.first()[key]
    }

    // Save panelist id string
    fun setPanelistId(context: Context, value: String): Preferences = runBlocking {
        val key = stringPreferencesKey(KEY_PANELIST_ID)
        context.dataStore.edit { prefs -> prefs[key] = value }
    }

    fun getPanelistId(context: Context): String? = runBlocking {
        val key = stringPreferencesKey(KEY_PANELIST_ID)
        // Returns null until setPanelistId has stored a value.
        context.dataStore.data.first()[key]
    }

    // Save play enabled boolean
    @Throws(InterruptedException::class)
    fun setPlayEnabled(context: Context, value: Boolean): Preferences = runBlocking {
        val key = booleanPreferencesKey(KEY_PLAY_ENABLED)
        context.dataStore.edit { prefs -> prefs[key] = value }
    }

    @Throws(InterruptedException::class)
    fun getPlayEnabled(context: Context): Boolean = runBlocking {
        val key = booleanPreferencesKey(KEY_PLAY_ENABLED)
        context.dataStore.data.first()[key] ?: false
    }

    // Save whether onboarding has been seen at least once
    fun setOnboardingSeen(context: Context, seen: Boolean): Preferences = runBlocking {
        val key = booleanPreferencesKey(PREF_ONBOARDING_SEEN)
        context.dataStore.edit { prefs -> prefs[key] = seen }
    }

    fun isOnboardingSeen(context: Context): Boolean = runBlocking {
        val key = booleanPreferencesKey(PREF_ONBOARDING_SEEN)
        // Defaults to false, so onboarding counts as unseen until setOnboardingSeen(true) runs.
        context.dataStore.data.first()[key] ?: false
    }

    // Save 'Limit Reminders enabled' preference
    fun setLimitRemindersEnabled(context: Context, value: Boolean): Preferences = runBlocking {
        val key = booleanPreferencesKey(KEY_LIMIT_REMINDER_ENABLED)
        context.dataStore.edit { prefs -> prefs[key] = value }
    }

    fun isLimitRemindersEnabled(context: Context): Boolean = runBlocking {
        val key = booleanPreferencesKey(KEY_LIMIT_REMINDER_ENABLED)
        // Defaults to false, so limit reminders read as off until explicitly enabled.
        context.dataStore.data.first()[key] ?: false
    }

    // Whether the notification permission dialog has been shown
    fun setNotificationDialogShown(context: Context, value: Boolean): Preferences = runBlocking {
        val key = booleanPreferencesKey(KEY_NOTIFICATION_DIALOG_SHOWN)
        context.dataStore.edit { prefs -> prefs[key] = value }
    }

    fun getNotificationDialogShown(context: Context): Boolean = runBlocking {
        val key = booleanPreferencesKey(KEY_NOTIFICATION_DIALOG_SHOWN)
        context.dataStore.data.first()[key] ?: false
    }

    @Throws(InterruptedException::class)
    fun setNotificationDialogShownAS(context: Context, value: Boolean): Preferences = runBlocking {
        // Uses a key separate from KEY_NOTIFICATION_DIALOG_SHOWN, so the two dialog flags are set
        // and read independently.
        val key = booleanPreferencesKey(KEY_NOTIFICATION_DIALOG_SHOWN_AS)
        context.dataStore.edit { prefs -> prefs[key] = value }
    }

    fun getNotificationDialogShownAS(context: Context): Boolean = runBlocking {
        val key = booleanPreferencesKey(KEY_NOTIFICATION_DIALOG_SHOWN_AS)
        context.dataStore.data.first()[key] ?: false
    }

    // Service state management using SharedPreferences for synchronous access
    fun setBlockingServiceRunning(context: Context, running: Boolean) {
        // Reads and writes the SharedPreferences file, not the DataStore.
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following isBlockingServiceRunning call in the same process already sees the new value.
        prefs.edit().putBoolean(KEY_BLOCKING_SERVICE_RUNNING, running).apply()
    }

    fun isBlockingServiceRunning(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // With no stored value, for example after app data is cleared, the service reads as not
        // running.
        return prefs.getBoolean(KEY_BLOCKING_SERVICE_RUNNING, false)
    }
}
