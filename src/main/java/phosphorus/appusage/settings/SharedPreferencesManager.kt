package phosphorus.appusage.settings

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own settings file; PrefUtils reads and writes the same one.
 */
class SharedPreferencesManager(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    fun savePreference(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
