package com.quadetra.boundrys.artemis.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.quadetra.boundrys.artemis.services.helper.isAppUsingAdLibrary
import com.quadetra.boundrys.artemis.utility.AppAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Package installs, removals and this app's own updates. The manifest declares it for
 * ACTION_MY_PACKAGE_REPLACED; the accessibility service registers it for the package broadcasts.
 */
class AppUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pendingResult = goAsync()
        // MY_PACKAGE_REPLACED carries no package data: it is about this app.
        val packageName = intent.data?.schemeSpecificPart ?: context.packageName
        CoroutineScope(Dispatchers.IO).launch {
            try {
                PackageEventAction(this@AppUpdateReceiver, context, intent.action, intent, packageName).handle()
            } finally {
                pendingResult?.finish()
            }
        }
    }

    /**
     * Records the event in the library's event log, with whether the package, while installed,
     * looks like it uses an ad library.
     */
    internal suspend fun handlePackage(context: Context, packageName: String, action: String) {
        val usesAds = try {
            val flags = PackageManager.GET_PERMISSIONS or PackageManager.GET_SERVICES
            isAppUsingAdLibrary(context.packageManager.getPackageInfo(packageName, flags))
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        AppAnalytics(context).save(action, listOfNotNull(packageName, usesAds).joinToString(","))
    }
}
