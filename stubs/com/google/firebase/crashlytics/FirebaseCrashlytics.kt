// Stand-in for Firebase Crashlytics, a crash-report service that cannot run here (it needs Google's
// project configuration): keeps the recorded exceptions in memory, where a run or a test can read them.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    /** Every exception recorded in this process, oldest first. */
    val recorded = mutableListOf<Throwable>()

    fun recordException(throwable: Throwable) {
        synchronized(recorded) { recorded.add(throwable) }
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
