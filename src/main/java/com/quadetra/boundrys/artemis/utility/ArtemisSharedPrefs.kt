/*
 * Keeps a one-time flag in the private "MyAppPreferences" file: getFirstTimeSchedule returns true
 * until setFirstSchedule stores false.
 */
package com.quadetra.boundrys.artemis.utility

import android.content.Context

object ArtemisSharedPrefs {
    fun getFirstTimeSchedule(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean("FirstSchedule", true) // Default to true if not set
    }

    fun setFirstSchedule(context: Context) {
        val sharedPreferences = context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE)
        // apply updates the in-memory value at once and writes to disk asynchronously.
        sharedPreferences.edit().putBoolean("FirstSchedule", false).apply()
    }
}
