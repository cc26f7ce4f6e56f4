/*
 * Bottom sheet that lets the user pick a limit of 0 to 12 hours and 0 to 59 minutes for one
 * package, switch blocking on or off, or remove the limit, and reports the outcome through
 * ActionListener. onCreateView reads the arguments set by newInstance, fills the pickers and
 * chooses the button setup by limit type, and the toggle state comes from the AppLimit row read
 * through appDatabase. A tap on the round button reads that row and flips its enabled flag. It
 * applies the new state, or first asks for the notification permission and falls back to a dialog
 * that opens notification settings while a handler loop polls every 500 ms. Whichever of onDismiss
 * and onDestroy runs first sends one final onSet with the picker values and isLimitEnabled, unless
 * the limit was removed.
 */
package phosphorus.appusage.limits

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.google.firebase.analytics.FirebaseAnalytics
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import phosphorus.appusage.R
import phosphorus.appusage.awaitValue
import phosphorus.appusage.dagger.AppExecutors
import phosphorus.appusage.databinding.FragmentDurationPickerBinding
import phosphorus.appusage.databinding.TermsAndPolicyDialogBinding
import phosphorus.appusage.urlrestriction.ForegroundNotificationService
import phosphorus.appusage.main.MainActivity
import phosphorus.appusage.main.base.BaseAdsBottomSheetDialogFragment
import phosphorus.appusage.model.AppLimit
import phosphorus.appusage.storage.AppDatabase
import phosphorus.appusage.utils.MyAccessibilityService
import phosphorus.appusage.utils.UnitUtils
import timber.log.Timber

class DurationPicker : BaseAdsBottomSheetDialogFragment() {

    @Inject
    lateinit var appDatabase: AppDatabase

    @Inject
    lateinit var appExecutors: AppExecutors

    private lateinit var binding: FragmentDurationPickerBinding
    private var listener: ActionListener? = null
    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * One-shot guard: onDismiss and onDestroy both call dispatchResult, and only the first call
     * reaches the listener.
     */
    private var resultDispatched = false
    /**
     * Enabled state that dispatchResult reports. refreshButtonState and restoreButtonState load it
     * from the stored row, NEW_APP_LIMIT forces it to false, and commitLimit overwrites it.
     */
    private var isLimitEnabled = false
    /**
     * Set by onRemoveClick so that no final onSet follows onRemove.
     */
    private var removed = false
    private var listenerNotified = false
    /**
     * Main-looper handler shared by both polling runnables, so removeCallbacksAndMessages(null)
     * from either of them, or from dispatchResult, cancels both loops.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * These defaults stay when the fragment has no arguments; TOTAL falls into the else branch of
     * the when in onCreateView.
     */
    private var limitType: String = "TOTAL"
    private var packageName: String = ""

    /**
     * Updates the limit state and notifies the listener.
     */
    private fun commitLimit(
        pkg: String,
        isActive: Boolean,
        minutes: Int,
        hours: Int
    ) {
        // An empty package leaves both isLimitEnabled and the listener untouched.
        if (pkg.isEmpty()) return
        // The state chosen here is what dispatchResult reports, for a new limit without a row too.
        isLimitEnabled = isActive

        // Look up the stored limit before notifying the listener
        CoroutineScope(Dispatchers.Main).launch {
            val currentLimit = awaitValue(queryAppLimit(pkg))

            // With a stored row, the service gets the new state through updateAppLimit on the IO
            // dispatcher and onSet runs there too; without a row only onSet runs, on the main
            // thread.
            if (currentLimit != null) {
                withContext(Dispatchers.IO) {
                    ForegroundNotificationService.updateAppLimit(
                        currentLimit.packageName,
                        isActive
                    )
                    // The listener must have been set through setActionListener, or the !! throws.
                    listener!!.onSet(hours, minutes, isActive)
                    listenerNotified = true
                }
            } else {
                listener!!.onSet(hours, minutes, isActive)
                listenerNotified = true
            }
        }
    }

    /**
     * Polls until notifications are enabled, then opens the video limiter,
     * starts the service and requests the notification permission.
     */
    private val enableLimiterRunnable: Runnable = object : Runnable {
        // Runs on the main looper and checks every 500 ms until notifications are on.
        // It stops once the fragment has no context.
        override fun run() {
            val ctx = context
            if (ctx != null) {
                val isEnabled = areNotificationsEnabled(ctx)
                if (isEnabled) {
                    // Cancels this loop and any pending openMainRunnable before leaving the
                    // fragment.
                    handler.removeCallbacksAndMessages(null)
                    SharedPreferencesUtil.setLimitRemindersEnabled(ctx, true)
                    val intent = Intent(ctx, MainActivity::class.java)
                    intent.putExtra("FEATURE_ROUTER", "VIDEO_LIMITER")
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
                    // a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                    startServiceIfStopped(
                        requireContext(),
                        ForegroundNotificationService::class.java
                    )
                    // POST_NOTIFICATIONS is a runtime permission only from API 33; the answer
                    // comes back through onPermissionResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                } else {
                    handler.postDelayed(this, 500L)
                }
            } else {
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Returns fresh LiveData from the DAO on each call, and every caller in this class awaits a
     * single value from it with awaitValue.
     */
    private fun queryAppLimit(pkg: String): LiveData<AppLimit> =
        appDatabase.appDao().getAppLimit(pkg)

    /**
     * Starts the specified service if it is not running.
     */
    private fun startServiceIfStopped(context: Context, serviceClass: Class<*>): Job {
        // Checks the running services by class name on the main thread. Only when none matches
        // does it start ForegroundNotificationService through sendServiceAction, and that is the
        // class both callers here pass.
        return CoroutineScope(Dispatchers.Main).launch {

            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            val isServiceRunning = activityManager.getRunningServices(Integer.MAX_VALUE)
                .any { runningServiceInfo ->
                    runningServiceInfo.service.className == serviceClass.name
                }

            if (!isServiceRunning) {
                sendServiceAction("ACTION_START_SERVICE")
            }
        }
    }

    /**
     * Updates the button state based on the current app limit status.
     */
    private fun refreshButtonState() {
        CoroutineScope(Dispatchers.Main).launch {
            val currentLimit = awaitValue(queryAppLimit(packageName))

            // A missing row counts as disabled.
            isLimitEnabled = (currentLimit != null && currentLimit.isEnabled)

            if (currentLimit != null) {
                binding.roundInclude.btnSet.tag = if (currentLimit.isEnabled) "stop" else "play"
                animateToggleButton(binding.roundInclude.btnSet, binding.roundInclude.btnIcon, currentLimit.isEnabled)
                setButtonState(binding.roundInclude.btnSet, currentLimit.isEnabled)
                withContext(Dispatchers.IO) {
                }
            } else {
                // Without a stored row there is nothing to remove, so the Remove button that
                // onCreateView showed is hidden again.
                binding.btnRemove.visibility = View.GONE
                animateToggleButton(binding.roundInclude.btnSet, binding.roundInclude.btnIcon, false)
                setButtonState(binding.roundInclude.btnSet, false)
            }
        }
    }

    /**
     * Polls every 500 ms until the accessibility service is on. It then restarts MainActivity in a
     * fresh task and logs the analytics event, and it stops when the fragment has no context.
     */
    private val openMainRunnable: Runnable = object : Runnable {
        override fun run() {
            // Get the Activity context safely
            val ctx = context
            if (ctx != null) {

                val isEnabled = MyAccessibilityService.isAccessibilitySettingsOn(ctx)

                if (isEnabled) {

                    handler.removeCallbacksAndMessages(null)

                    SharedPreferencesUtil.setLimitRemindersEnabled(ctx, true)
                    val intent = Intent(ctx, MainActivity::class.java).apply {
                        // Clear the back stack
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                    logAccessibilityEvent(ctx)
                } else {
                    handler.postDelayed(this, 500L)
                }
            } else {
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Formats hours for the hour picker.
     */
    private fun formatHourValue(hours: Int): String {
        // Zero shows a bare 0. Other values go through UnitUtils.formatDuration as milliseconds,
        // for example 2 hours as 7,200,000 ms.
        return if (hours == 0) {
            "0"
        } else {
            UnitUtils.formatDuration(
                TimeUnit.HOURS.toMillis(hours.toLong()), requireContext(),
                false
            )
        }
    }

    /**
     * Formats minutes for the minute picker.
     */
    private fun formatMinuteValue(minutes: Int): String {
        // Same scheme as the hour picker: 5 minutes is passed as 300,000 ms and 0 shows a bare 0.
        return if (minutes == 0) {
            "0"
        } else {
            UnitUtils.formatDuration(
                TimeUnit.MINUTES.toMillis(minutes.toLong()), requireContext(),
                false
            )
        }
    }

    /**
     * Handles the click event for the "Set" button to toggle the app limit state.
     */
    private fun onSetClick(view: View) {
        handleSetClick(view)
    }

    /**
     * Handles the click event for the "Remove" button.
     */
    private fun onRemoveClick(view: View) {
        // The flag is set before onRemove so that the dispatchResult run by the coming dismissal
        // sends no onSet afterwards.
        removed = true
        listener!!.onRemove()
        dismissAllowingStateLoss()
    }

    /**
     * Handles the click event for the "Cancel" button.
     */
    private fun onCancelClick(view: View) {
        // Dismissal still runs dispatchResult, so Cancel reports the current picker values and
        // state like any other way of closing.
        dismissAllowingStateLoss()
    }

    /**
     * Registers the activity result launcher for requesting notification permission.
     */
    private fun registerPermissionLauncher() {
        // Called from onCreateView; permissionLauncher is a lateinit field and stays unset until
        // this runs.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            onPermissionResult(isGranted)
        }
    }

    /**
     * Handles the result of the notification permission request.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        // A grant does nothing more, so the user taps the button again. A denial marks the dialog
        // as shown, which lets the next tap in handleSetClick apply the state without asking, and
        // then opens the settings dialog.
        if (!isGranted) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                SharedPreferencesUtil.setNotificationDialogShown(requireContext(), true)
                showNotificationPermissionDialog()
            } else {
                SharedPreferencesUtil.setNotificationDialogShown(requireContext(), true)
                showNotificationPermissionDialog()
            }
        }
    }

    /**
     * Sends an action to the ForegroundNotificationService.
     */
    fun sendServiceAction(action: String): Intent {
        // Without a context the intent is still built and returned, but startService is not
        // called.
        val intent = Intent(context, ForegroundNotificationService::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            setAction(action)
        }
        context?.startService(intent)

        return intent
    }

    /**
     * Sets up the description text for the notification permission dialog.
     */
    private fun setupDescriptionText(tv: TextView) {
        // LinkMovementMethod makes any link spans in the text clickable, and the SPANNABLE buffer
        // stores the text as a Spannable.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setText(getString(R.string.this_allows_digitox_to_continuously_block_apps_in_the_background), TextView.BufferType.SPANNABLE)
    }

    /**
     * Shows a dialog to guide the user to enable notification permissions.
     */
    private fun showNotificationPermissionDialog() {
        // This local binding shadows the fragment's field, so the buttons below act on this
        // dialog's views.
        val binding = TermsAndPolicyDialogBinding.inflate(layoutInflater)
        val dialog = Dialog(requireContext())
        dialog.setContentView(binding.root)
        dialog.setCancelable(true)
        // A transparent window background lets the layout's own shape show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        binding.title.text = getString(R.string.notification_permission)
        setupDescriptionText(binding.tvDescription)

        binding.btnDone.setOnClickListener { view ->
            onDialogDoneClick(dialog, view)
        }

        binding.notNow.setOnClickListener { view ->
            onDialogNotNowClick(binding, dialog, view)
        }
        dialog.show()
    }

    /**
     * Handles the "Done" button click in the notification permission dialog.
     */
    private fun onDialogDoneClick(dialog: Dialog, view: View) {
        // Opens the system notification settings page for this app's package.
        val intent = Intent().apply {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
        }
        startActivity(intent)
        // The runnable is run at once instead of being posted. If notifications are still off, it
        // keeps polling while the settings screen is open.
        enableLimiterRunnable.run()
        dialog.dismiss()
    }

    /**
     * Handles the "Not Now" button click in the notification permission dialog.
     */
    private fun onDialogNotNowClick(
        binding: TermsAndPolicyDialogBinding,
        dialog: Dialog,
        view: View
    ) {
        // Works in two steps: the first tap switches to the confirmation text, and a second tap
        // while that title shows closes the dialog.
        if (binding.title.text == getString(R.string.are_you_sure_title)) {
            dialog.dismiss()
        } else {
            binding.title.text = getString(R.string.are_you_sure_title)
            binding.tvDescription.text = getString(R.string.if_you_do_not_grant_this_you_may_experience_interruptions)
        }
    }

    /**
     * Creates and starts the animation set for color changes.
     */
    private fun animateToggleButton(
        btnSet: FrameLayout,
        btnIcon: ImageView,
        isPlaying: Boolean
    ) {
        val iconFadeOut: ObjectAnimator = ObjectAnimator.ofFloat(btnIcon, "alpha", 1f, 0f).apply {
            duration = 200
        }
        val iconFadeIn: ObjectAnimator = ObjectAnimator.ofFloat(btnIcon, "alpha", 0f, 1f).apply {
            duration = 200
        }

        // Playing moves from the game gradient to bg_game_start and purple_500; stopped moves from
        // the food gradient to bg_food_start and bg_game_end, two stops each.
        val startColors: IntArray = if (isPlaying) {
            intArrayOf(ContextCompat.getColor(requireContext(), R.color.bg_game_start), ContextCompat.getColor(requireContext(), R.color.bg_game_end))
        } else {
            intArrayOf(ContextCompat.getColor(requireContext(), R.color.bg_food_start), ContextCompat.getColor(requireContext(), R.color.bg_food_end))
        }
        val endColors: IntArray = if (isPlaying) {
            intArrayOf(ContextCompat.getColor(requireContext(), R.color.bg_game_start), ContextCompat.getColor(requireContext(), R.color.purple_500))
        } else {
            intArrayOf(ContextCompat.getColor(requireContext(), R.color.bg_food_start), ContextCompat.getColor(requireContext(), R.color.bg_game_end))
        }

        // The button background must unwrap to a GradientDrawable or the cast throws; the value
        // animator rewrites its colors on every frame.
        val gradientDrawable: GradientDrawable = DrawableCompat.unwrap<Drawable>(btnSet.background) as GradientDrawable
        val valueAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 400
        }
        valueAnimator.addUpdateListener { animator:ValueAnimator -> updateGradientColors(startColors, endColors, gradientDrawable, animator) }

        // The icon is swapped only when the fade-out ends, so the new icon fades in from alpha 0
        // over 200 ms.
        iconFadeOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (isPlaying) {
                    btnIcon.setImageResource(R.drawable.ic_stop)
                } else {
                    btnIcon.setImageResource(R.drawable.ic_play)
                }
                iconFadeIn.start()
            }
        })

        val animatorSet: AnimatorSet = AnimatorSet().apply {
            playTogether(iconFadeOut, valueAnimator)
            playSequentially(iconFadeOut, iconFadeIn)
        }
        animatorSet.start()
    }

    /**
     * Updates the gradient colors based on the animation fraction.
     */
    private fun updateGradientColors(
        startColors: IntArray,
        endColors: IntArray,
        gradientDrawable: GradientDrawable,
        animator: ValueAnimator
    ) {
        // The fraction runs from 0 to 1 over the 400 ms animator; each stop is blended on its own
        // and both are set together.
        val fraction: Float = animator.animatedFraction
        val currentColor1 = blendColors(startColors[0], endColors[0], fraction)
        val currentColor2 = blendColors(startColors[1], endColors[1], fraction)
        gradientDrawable.setColors(intArrayOf(currentColor1, currentColor2))
    }

    /**
     * Sets the button state based on whether it's playing or stopped.
     */
    private fun setButtonState(view: View, isPlaying: Boolean) {
        if (isPlaying) {
            binding.roundInclude.btnText.text = getString(R.string.stop_blocking)
            view.tag = "stop"
        } else {
            binding.roundInclude.btnText.text = getString(R.string.start_blocking)
            view.tag = "play"
        }
    }

    /**
     * Applies the play state to the UI and logic.
     */
    private fun applyPlayState(view: View, isPlaying: Boolean) {
        // 1. Calculate current duration in milliseconds
        val hours = binding.hour.value
        // Example: 1 h and 30 min give 3,600,000 + 1,800,000 = 5,400,000 ms.
        val minutes = binding.min.value
        val totalDuration = TimeUnit.HOURS.toMillis(hours.toLong()) +
                TimeUnit.MINUTES.toMillis(minutes.toLong())

        // Starting sends onSet with enabled true at once. commitLimit sends it again after its row
        // lookup, and also updates the service if a row exists. The foreground service is started
        // as well if it is not running.
        if (isPlaying) {
            // --- START ACTION ---
            binding.roundInclude.btnText.text = getString(R.string.stop_blocking)

            if (totalDuration >= 0) {
                listener?.onSet(hours, minutes, true)
            }
            commitLimit(packageName, isPlaying, minutes, hours)
            animateToggleButton(binding.roundInclude.btnSet, binding.roundInclude.btnIcon, true)

            startServiceIfStopped(requireContext(), ForegroundNotificationService::class.java)

        } else {
            // --- STOP ACTION ---
            animateToggleButton(binding.roundInclude.btnSet, binding.roundInclude.btnIcon, false)
            binding.roundInclude.btnText.text = getString(R.string.start_blocking)

            view.tag = "play"

            // Stopping only saves false through commitLimit and leaves the service running.
            commitLimit(packageName, false, minutes, hours)
        }
    }

    /**
     * Updates the button view based on the state of the button and app limit.
     */
    private fun updateButtonView(view: View, isEnabled: Boolean) {
        // Unlike setButtonState, this also runs the colour and icon animation; restoreButtonState
        // uses it for the else branch in onCreateView.
        if (isEnabled) {
            binding.roundInclude.btnText.text = getString(R.string.stop_blocking)
            animateToggleButton(binding.roundInclude.btnSet, binding.roundInclude.btnIcon, true)
        } else {
            animateToggleButton(binding.roundInclude.btnSet, binding.roundInclude.btnIcon, false)
            binding.roundInclude.btnText.text = getString(R.string.start_blocking)
            view.tag = "play"
        }
    }

    /**
     * Handles the click event for the "Set" button, toggling the limit or requesting permission.
     * The actual logic is dispatched to a main thread in the picker's lifecycleScope for UI updates.
     */
    private fun handleSetClick(view: View) {
        // Runs in lifecycleScope, so it is cancelled with the fragment. The next state is the
        // opposite of the stored row, and a missing row counts as disabled, so the first tap on a
        // new limit starts blocking.
        lifecycleScope.launch(Dispatchers.Main) {
            val currentLimit = awaitValue(queryAppLimit(packageName))

            val isCurrentlyEnabled = currentLimit != null && currentLimit.isEnabled

            val nextState = !isCurrentlyEnabled



            val isShown = SharedPreferencesUtil.getNotificationDialogShown(requireContext())

            // With notifications on, the new state is applied. With them off and the dialog never
            // shown, it only asks for the permission and keeps the state. With them off and the
            // dialog already shown, it applies the state anyway.
            if (areNotificationsEnabled(requireContext())) {
                applyPlayState(view, nextState)

            } else {
                if (!isShown) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    applyPlayState(view, nextState)
                }
            }
        }
    }

    /**
     * Restores the button state from the database upon fragment creation.
     * The state restoration is dispatched to a main thread using CoroutineScope for UI updates.
     */
    private fun restoreButtonState(view: View) {
        // Seeds isLimitEnabled from the row so that closing without a tap reports the stored
        // state.
        CoroutineScope(Dispatchers.Main).launch {
            val currentLimit = awaitValue(queryAppLimit(packageName))

            isLimitEnabled = (currentLimit != null && currentLimit.isEnabled)

            val isEnabled = (currentLimit != null && currentLimit.isEnabled)
            updateButtonView(view, isEnabled)
        }
    }

    /**
     * Blends two colors together based on a ratio.
     */
    private fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
        // Linear blend per ARGB channel, truncated by toInt; for example, red 0 to 200 at ratio
        // 0.25 gives 0*0.75 + 200*0.25 = 50.
        val inverseRatio = 1 - ratio
        val a = (Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio).toInt()
        val r = (Color.red(color1) * inverseRatio + Color.red(color2) * ratio).toInt()
        val g = (Color.green(color1) * inverseRatio + Color.green(color2) * ratio).toInt()
        val b = (Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio).toInt()
        return Color.argb(a, r, g, b)
    }

    private fun dispatchResult() {
        // Skipped after a removal or an earlier dispatch.
        if (resultDispatched || removed) return
        resultDispatched = true
        listenerNotified = false
        val currentListener = listener
        if (currentListener != null) {
            // Reports the pickers' current values whether or not the user pressed the button.
            currentListener.onSet(binding.hour.value, binding.min.value, isLimitEnabled)
        } else {
            Timber.tag("CLOSED_FRAGMENT").e("ActionListener is null")
        }
        // Also ends any polling loop still posted to the handler.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Checks if notifications are enabled for the app.
     */
    fun areNotificationsEnabled(context: Context): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        return notificationManagerCompat.areNotificationsEnabled()
    }

    /**
     * Ignores the flag and always shows the main content.
     */
    override fun enableAds(enable: Boolean) {
        showMainContent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentDurationPickerBinding.inflate(inflater, container, false)
        binding.hour.setFormatter(NumberPicker.Formatter { value: Int ->
            formatHourValue(value)
        })
        binding.min.setFormatter(NumberPicker.Formatter { value: Int ->
            formatMinuteValue(value)
        })
        // Hours run from 0 to 12 and minutes from 0 to 59; the ranges are set before the argument
        // values are assigned.
        binding.hour.minValue = 0
        binding.hour.maxValue = 12
        binding.min.minValue = 0
        binding.min.maxValue = 59
        // Assigned directly from AppDatabase.get and a new AppExecutors, so these fields hold a
        // value even if injection did not run.
        appDatabase = AppDatabase.get(requireContext())
        appExecutors = AppExecutors()
        registerPermissionLauncher()
        val args:Bundle? = arguments
        if (args != null) {
            // A missing key gives 0. Taking the UnitUtils constants as one hour and one minute in
            // milliseconds, 5,400,000 ms splits into 1 hour and 30 minutes, and leftover seconds
            // are dropped.
            val durationMs: Long = args.getLong("initial_duration")
            val hours = durationMs / UnitUtils.MILLIS_PER_HOUR
            val minutes = (durationMs - hours * UnitUtils.MILLIS_PER_HOUR) / UnitUtils.MILLIS_PER_MINUTE

            binding.hour.value = hours.toInt()
            binding.min.value = minutes.toInt()
            binding.title.text = args.getString("app_info")
            // A missing key becomes the text null through toString and lands in the else branch
            // below; packageName is handled the same way.
            limitType = args.getString("limit_type").toString()
            packageName = args.getString("package_name").toString()
        }

        // APP_LIMIT and CATEGORY show Remove and load the row. NEW_APP_LIMIT starts disabled,
        // hides Remove but keeps its space, and tells the service the package is off. Any other
        // type hides Remove and restores the button from the row.
        when (limitType) {
            "APP_LIMIT", "CATEGORY" -> {
                binding.btnRemove.visibility = View.VISIBLE
                refreshButtonState()
            }

            "NEW_APP_LIMIT" -> {
                isLimitEnabled = false
                binding.btnRemove.visibility = View.INVISIBLE
                animateToggleButton(binding.roundInclude.btnSet, binding.roundInclude.btnIcon, false)
                ForegroundNotificationService.updateAppLimit(packageName,false)
            }

            else -> {
                binding.btnRemove.visibility = View.GONE
                restoreButtonState(binding.roundInclude.btnSet)
            }
        }
        binding.roundInclude.btnSet.setOnClickListener { view:View -> onSetClick(view) }
        binding.btnRemove.setOnClickListener { view:View -> onRemoveClick(view) }
        binding.btnCancel.setOnClickListener { view:View -> onCancelClick(view) }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("OnDestroy Duration Picker")
        // Also runs dispatchResult in case the fragment is destroyed without onDismiss; the guard
        // keeps the result to one call.
        dispatchResult()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Closing the sheet by any route ends here, which sends the final result.
        dispatchResult()
    }

    /** Set the action listener  */
    fun setActionListener(listener: ActionListener?) {
        // Must be set before Set or Remove is tapped, since commitLimit and onRemoveClick use !!;
        // dispatchResult only logs when the listener is null.
        this.listener = listener
    }

    /**
     * Interface for handling actions from the duration picker.
     */
    interface ActionListener {
        /**
         * Called when a duration is set.
         *
         * @param hour The selected number of hours.
         * @param min The selected number of minutes.
         * @param enabled Whether the limit is enabled.
         */
        fun onSet(hour: Int, min: Int, enabled: Boolean)

        /**
         * Called when the limit is removed.
         */
        fun onRemove()
    }

    /**
     * Logs an event to Firebase Analytics when the accessibility service is enabled.
     */
    fun logAccessibilityEvent(context: Context) {
        // Get the Firebase Analytics instance from the context.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

        // Create a Bundle to hold the event parameters.
        val params = Bundle().apply {
            putString("ACCESSIBILITY_ENABLED", "true")
        }

        // Log the event with the predefined name and the parameters bundle.
        firebaseAnalytics.logEvent("ACCESSIBILITY", params)
    }

    /**
     * Show the main content (hiding the progress bar)
     */
    fun showMainContent() {
        // Setting the rewarded container to INVISIBLE keeps its layout space, while GONE takes the
        // progress bar out of the layout.
        binding.progress.visibility = View.GONE
        binding.mainContainer.visibility = View.VISIBLE
        binding.rewardedContainer.visibility = View.INVISIBLE
    }

    companion object {
        /**
         * Creates a picker with the initial duration, title, limit type and package name as arguments.
         */
        @JvmStatic
        fun newInstance(
            duration: Long,
            title: String?,
            limitType: String = "TOTAL",
            packageName: String? = "total"
        ): DurationPicker {
            // The defaults TOTAL and total select the else branch in onCreateView; a null
            // packageName reaches it as the text null.
            val durationPicker: DurationPicker = DurationPicker()
            val args: Bundle = Bundle().apply {
                putLong("initial_duration", duration)
                putString("app_info", title)
                putString("limit_type", limitType)
                putString("package_name", packageName)
            }
            durationPicker.setArguments(args)
            return durationPicker
        }
    }
}
