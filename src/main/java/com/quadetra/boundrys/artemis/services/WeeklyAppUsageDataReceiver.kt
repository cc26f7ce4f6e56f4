package com.quadetra.boundrys.artemis.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Target of the weekly usage-data alarm that General.kt's resetAlarms cancels.
 */
class WeeklyAppUsageDataReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
