/*
 * Handles one package broadcast by its action string. Each instance holds the receiver, context,
 * intent and package name, and handle() picks one branch. Only first-launch, install,
 * non-replacing add, non-replacing remove and self-replacement call back into the receiver's
 * handlePackage with a label. The other actions are only logged.
 */
package com.quadetra.boundrys.artemis.services

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Encapsulates the (big) when(intent.action) logic from AppUpdateReceiver
 * so it can be called from the BroadcastReceiver's coroutine lifecycle.
 */
internal class PackageEventAction(
    private val receiver: AppUpdateReceiver,
    private val context: Context,
    private val action: String?,
    private val intent: Intent,
    private val packageName: String?
) {
    /**
     * A null action or one not listed falls into the empty else branch and does nothing.
     */
    suspend fun handle() {
        when (action) {
            Intent.ACTION_PACKAGE_FIRST_LAUNCH -> {
                // packageName is forced non-null here, so a null name throws NullPointerException
                // before handlePackage runs.
                receiver.handlePackage(context, packageName!!, "ACTION_PACKAGE_FIRST_LAUNCH")
                Timber.d("App first launch: %s", packageName)
            }

            Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE -> {
                Timber.d("External apps unavailable")
            }

            Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE -> {
                Timber.d("External apps available")
            }

            Intent.ACTION_PACKAGE_REPLACED -> {
                Timber.d("App updated: %s", packageName)
            }

            Intent.ACTION_PACKAGE_RESTARTED -> {
                Timber.d("App restarted: %s", packageName)
            }

            Intent.ACTION_PACKAGE_CHANGED -> {
                Timber.d("App changed: %s", packageName)
            }

            Intent.ACTION_PACKAGE_REMOVED -> {
                Timber.d("App removed: %s", packageName)
                // The package is read again from the intent's data URI, not from packageName, and
                // a missing URI skips both the handler and the printouts.
                val pkg = intent.data?.schemeSpecificPart
                // EXTRA_REPLACING defaults to false, so a removal without the extra counts as an
                // uninstall.
                val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                if (pkg != null) {
                    if (!replacing) {
                        // Passes packageName, not pkg, so pkg only gates the call and labels the
                        // printout.
                        receiver.handlePackage(context, packageName!!, "ACTION_PACKAGE_REMOVED")
                        println("Package $pkg was uninstalled.")
                    } else println("Package $pkg was updated.")
                }
            }

            Intent.ACTION_PACKAGE_NEEDS_VERIFICATION -> {
                Timber.d("App needs verification: %s", packageName)
            }

            Intent.ACTION_PACKAGE_INSTALL -> {
                // Uses the ACTION_PACKAGE_ADDED label, so the handler sees both install actions
                // the same way.
                receiver.handlePackage(context, packageName!!, "ACTION_PACKAGE_ADDED")
                Timber.d("App installed: %s", packageName)
            }

            Intent.ACTION_PACKAGE_ADDED -> {
                // A replacing add is the install half of an update and is skipped, so updates are
                // not reported as new installs.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    receiver.handlePackage(context, packageName!!, "ACTION_PACKAGE_ADDED")
                    Timber.d("App installed: %s", packageName)
                }
            }

            Intent.ACTION_PACKAGE_FULLY_REMOVED -> {
                Timber.d("App fully removed: %s", packageName)
            }

            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                // Runs in a new IO scope, so handle() returns without waiting for handlePackage,
                // and nothing here joins or cancels this job.
                CoroutineScope(Dispatchers.IO).launch {
                    receiver.handlePackage(context, packageName!!, "ACTION_MY_PACKAGE_REPLACED")
                    Timber.d("App updated: %s", packageName)
                }
            }

            Intent.ACTION_PACKAGE_VERIFIED -> {
                Timber.d("App verified: %s", packageName)
            }

            else -> {}
        }
    }
}
