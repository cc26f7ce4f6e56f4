// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics). The served artifact
// disables itself without Google's project configuration (google_app_id), so this keeps the logged
// events in memory, where a run or a test can read them.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    /** Every event logged in this process, oldest first, as (name, parameters). */
    val events = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events.add(name to params) }
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
