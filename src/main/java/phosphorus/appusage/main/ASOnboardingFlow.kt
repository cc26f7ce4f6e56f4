/*
 * Asks the user to turn on the accessibility service used for limit reminders, then hands off to
 * MainActivity. onCreate marks the promo as seen and wires the two buttons. The enable button
 * turns reminders off when the service and reminders are both already on; otherwise it shows a
 * dialog whose OK opens the system accessibility settings. When the user comes back with the
 * service on, onResume records the choice and leaves, and skip records a refusal and leaves too.
 */
package phosphorus.appusage.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics

import phosphorus.appusage.R
import phosphorus.appusage.databinding.ActivityPermissionAcceptBinding
import phosphorus.appusage.utils.MyAccessibilityService
import phosphorus.appusage.utils.PrefUtils

class ASOnboardingFlow : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var binding: ActivityPermissionAcceptBinding
    /**
     * Runs the same check and handoff as onResume whenever it is run on the handler.
     */
    private val accessibilityPoller = object : Runnable {
        override fun run() {
            if (MyAccessibilityService.isAccessibilitySettingsOn(this@ASOnboardingFlow)) {
                logAccessibilityEvent(this@ASOnboardingFlow)
                PrefUtils.setLimitRemindersEnabled(this@ASOnboardingFlow, true)
                val mainIntent = Intent(this@ASOnboardingFlow, MainActivity::class.java)
                // Brings an existing MainActivity in the task to the front instead of stacking
                // another copy.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(mainIntent)
                finish()
            }
        }
    }

    private fun onEnableAccessibilityClick(context: ASOnboardingFlow, view: View) {
        if (MyAccessibilityService.isAccessibilitySettingsOn(context) && PrefUtils.isLimitRemindersEnabled(
                context
            )
        ) {
            PrefUtils.setLimitRemindersEnabled(context, false)
        } else {
            // The dialog only explains and opens settings; reminders are enabled later in
            // onResume, once the service is actually on.
            MaterialAlertDialogBuilder(context,).setTitle(R.string.reminders)
                .setMessage(R.string.accessibility_description)
                .setNegativeButton(android.R.string.cancel) { dialogInterface: DialogInterface, _: Int ->
                    dismissDialog(
                        dialogInterface
                    )
                }
                .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
                    openAccessibilitySettings(
                        context
                    )
                }
                .show()
        }
    }

    private fun dismissDialog(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
    }

    private fun openAccessibilitySettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    }

    private fun onSkipClicked(context: ASOnboardingFlow, view: View) {
        // Reminders are switched off here, and the event logs accepted as false.
        PrefUtils.setLimitRemindersEnabled(context, false)
        logAccessibilityEvent(context, false)
        context.startActivity(Intent(context, MainActivity::class.java))
        finish()
    }

    private fun bindClickListeners() {
        binding.enableAs.setOnClickListener { view: View -> onEnableAccessibilityClick(this, view) }
        binding.skipAs.setOnClickListener { view: View -> onSkipClicked(this, view) }
    }

    fun logAccessibilityEvent(context: Context, accepted: Boolean = true) {
        val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        // The flag is stored as the string "true" or "false", not as a boolean.
        bundle.putString("accessibility_enabled_onboarding", "" + accepted)
        firebaseAnalytics.logEvent("accessibility", bundle)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_permission_accept)
        PrefUtils.setASPromoSeen(this, true)
        bindClickListeners()
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message, so nothing posted to the
        // handler runs after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate, so if the service is already on, the screen closes
        // at once without any input from the user.
        if (MyAccessibilityService.isAccessibilitySettingsOn(this)) {
            logAccessibilityEvent(this)
            PrefUtils.setLimitRemindersEnabled(this, true)
            val mainIntent = Intent(this, MainActivity::class.java)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(mainIntent)
            finish()
        }

    }
}
