package com.quadetra.boundrys.artemis

import android.content.Context
import android.util.Log

class AmplifyManager(private val context: Context) {

	init {
		configureArtemis(context)
	}

	private fun configureArtemis(context: Context) {
		try {
			ArtemisInternalUtils.configure(context)
		} catch (e: Exception) {
			// Exceptions are logged and swallowed, so construction does not fail on them.
			Log.e("AmplifyManager", "Error configuring Amplify", e)
		}
	}
}
