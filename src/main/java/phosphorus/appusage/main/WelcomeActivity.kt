/*
 * Runs the welcome and permission screen in one of two modes chosen by intent extras. One mode is
 * a typed intro with an agreement checkbox that enables a button leading to onboarding. The other
 * is a restore mode that shows cards for the overlay and usage-access permissions and decides
 * whether to move on. Typing works by posting runnables on a main-looper Handler that advance the
 * shared charIndex over fullText, so the cursor blink and the typing steps run one after another.
 * Tapping a permission card opens the system grant screen and starts a 500 ms poll. Once the grant
 * appears, the poll relaunches this activity in restore mode with a cleared task, and that
 * relaunch redraws the cards from the current grant state.
 */
package phosphorus.appusage.main

import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.bumptech.glide.Glide

import phosphorus.appusage.R
import phosphorus.appusage.databinding.ActivityWelcomeBinding
import phosphorus.appusage.main.base.OverlayPermissionContract
import phosphorus.appusage.settings.SharedPreferencesManager
import phosphorus.appusage.utils.PrefUtils

class WelcomeActivity : AppCompatActivity() {
    /**
     * Number of characters of fullText shown so far. blinkCursor, typeTitle and
     * typeUsageAccessText all read it, and it is set to 0 before a new typing run.
     */
    private var charIndex = 0
    /**
     * Main-looper handler that carries every blink and typing step, so all text updates happen on
     * the UI thread.
     */
    private val typingHandler = Handler(Looper.getMainLooper())
    private val delayHandler = Handler(Looper.getMainLooper())
    private lateinit var textView: TextView
    /**
     * Text being typed. It starts as the onboarding title and is replaced by the permissions text
     * in the permissions step.
     */
    private var fullText = ""
    private var permissionsText = ""
    /**
     * Registered in onCreate, before the activity starts, as the activity result API requires.
     */
    private lateinit var requestOverlayPermissionLauncher: ActivityResultLauncher<Unit>
    private val overlayRequestCode = 1001
    private lateinit var binding: ActivityWelcomeBinding


    /**
     * Colors, and optionally bolds, the first occurrence of keyword in the partly typed text. It
     * searches textToShow rather than the full text, so the span appears only once the whole
     * keyword has been typed. For example, while "Grant Usage Acc" is shown, indexOf returns -1
     * and nothing is styled. Once "Grant Usage Access" is shown, the index is 6 and the span
     * covers 6 to 18.
     */
    private fun highlightKeyword(
        spannable: SpannableString,
        keyword: String,
        color: Int,
        textToShow: String,
        bold: Boolean
    ) {
        val keywordIndex = textToShow.indexOf(keyword)
        // Keeps the span end within the spannable's length.
        if (keywordIndex != -1 && keywordIndex + keyword.length <= textToShow.length) {
            // Apply the color span
            spannable.setSpan(
                ForegroundColorSpan(color),
                keywordIndex,
                keywordIndex + keyword.length,
                android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            // Apply bold style if needed
            if (bold) {
                // The bold span covers exactly the same range as the color span.
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    keywordIndex,
                    keywordIndex + keyword.length,
                    android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // RESTORE selects the permission-card layout and SECOND selects the typed permissions
        // step. FIRST_INSTALL, which is true when absent, decides whether a fully granted restore
        // waits for a tap or goes straight to the main screen.
        val restore = intent?.getBooleanExtra("RESTORE", false) ?: false
        val permissionsStep = intent?.getBooleanExtra("SECOND", false) ?: false
        val firstInstall = intent?.getBooleanExtra("FIRST_INSTALL", true) ?: true
        binding = DataBindingUtil.setContentView(this, R.layout.activity_welcome)
        textView = findViewById(R.id.title)


        // A denial shows a dialog. A grant does nothing here because the overlay poll is what
        // notices it and relaunches the screen.
        requestOverlayPermissionLauncher = registerForActivityResult(OverlayPermissionContract()) { isGranted ->
            if (!isGranted) {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permission_denied))
                    .setMessage(getString(R.string.overlay_permission_was_not_granted_this_feature_won_t_work_without_it))
                    .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    .show()
            }
        }

        // fullText starts as the title. The permissions step replaces it with permissionsText
        // before typing starts.
        fullText = getString(R.string.onboarding_title)
        permissionsText = getString(R.string.onboarding_permissions)

        if (!restore) {
            if (permissionsStep) {
                // Typing restarts from the first character, and the button stays disabled and gray
                // until the agreement checkbox is ticked.
                charIndex = 0
                binding.getStarted.isEnabled = false
                binding.getStarted.backgroundTintList =
                    android.content.res.ColorStateList.valueOf(Color.GRAY)
                textView.text.toString()
                fullText = permissionsText
                // The first typing frame is drawn at once and later frames are posted, so the fade
                // and card animations below run while the text is typing.
                typeUsageAccessText()
                binding.getStarted.text = getString(R.string.continue_text)
                fadeAnimation()
                startAnimation()
            } else {
                // Start with empty text for blinking cursor
                textView.text = ""
                // After six cursor toggles, blinkCursor hands off to typeTitle.
                blinkCursor()
            }


            // The row and its checkbox both launch the overlay request and start the poll right
            // away. The poll's first check runs before the user returns and then repeats every 500
            // ms.
            binding.first.firstPermission.setOnClickListener {
                requestOverlayPermissionLauncher.launch(Unit)
                overlayChecker.run()
            }

            binding.first.checkbox.setOnClickListener {
                requestOverlayPermissionLauncher.launch(Unit)
                overlayChecker.run()
            }


            // The usage-access row and its checkbox open the system settings list and start the
            // usage poll in the same way.
            binding.second.firstPermission.setOnClickListener {
                openUsageAccessSettings()
                usageChecker.run()
            }
            binding.second.checkbox.setOnClickListener {
                openUsageAccessSettings()
                usageChecker.run()
            }


            val gifImageView: ImageView = binding.gifImageView

            Glide.with(this)
                .asGif()
                .load(R.raw.center_happy_doggo) // from raw folder
                .into(gifImageView)

            // The agreement string is parsed as HTML, and the LinkMovementMethod below makes its
            // links tappable.
            val htmlString = getString(R.string.agreement_text)
            binding.checkboxText.text = Html.fromHtml(
                htmlString,
                Html.FROM_HTML_MODE_COMPACT
            )

            binding.checkboxText.movementMethod = LinkMovementMethod.getInstance()


            // Moves on only while the button shows the get-started label and the agreement box is
            // ticked.
            binding.getStarted.setOnClickListener {
                if (binding.getStarted.text == getString(R.string.get_started)) {
                    if (binding.checkBox.isChecked) {
                        startActivity(Intent(this, OnboardingActivity::class.java))
                    }
                } else if (binding.getStarted.text == getString(R.string.continue_text)) {
                }
            }
            // Ticking saves the age flag as true and gives the button its orange background.
            // Unticking saves it as false and disables the button and turns it gray.
            binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    binding.getStarted.isEnabled = true
                    saveAgeFlagTrue(this)
                    binding.getStarted.backgroundTintList = null
                    binding.getStarted.setBackgroundResource(R.drawable.bg_number_picker)
                } else {
                    PrefUtils.saveAgeFlagFalse(this)
                    binding.getStarted.isEnabled = false
                    binding.getStarted.backgroundTintList =
                        ColorStateList.valueOf(Color.GRAY)
                }
            }
        } else {

            // The overlay card is shown when the permission is missing or on first install.
            if (!Settings.canDrawOverlays(this)) {
                showOverlayPermission()
            } else if (firstInstall) {
                showOverlayPermission()
            }

            // The usage card follows the same rule: it is shown when access is missing or on first
            // install.
            if (!hasUsageAccess()) {
                showUsagePermission()
            } else if (firstInstall) {
                showUsagePermission()
            }


            // The button starts disabled and gray. Only a full grant on first install enables it
            // below.
            binding.getStarted.isEnabled = false
            binding.getStarted.backgroundTintList = android.content.res.ColorStateList.valueOf(
                Color.GRAY
            )
            // Hides the agreement row, which has no role in restore mode.
            binding.linearLayout2.visibility = View.GONE

            val gifImageView: ImageView = binding.gifImageView
            // Grant state is read once here. The click listener below captures these values, so a
            // later grant takes effect only through a relaunch by one of the pollers.
            val overlayPermissionGranted = Settings.canDrawOverlays(this)
            // A missing grant unticks the card and uses the plain background, replacing the ticked
            // orange look set by showOverlayPermission.
            if (!overlayPermissionGranted) {
                binding.first.checkbox.isChecked = false
                binding.first.root.setBackgroundResource(R.drawable.permission_drawable_rounded)
            }
            val usageAccessGranted = hasUsageAccess()
            if (!usageAccessGranted) {
                binding.second.checkbox.isChecked = false
                binding.second.root.setBackgroundResource(R.drawable.permission_drawable_rounded)
            }

            // With both grants, a first install waits for a tap and shows the completed animation.
            // Otherwise onboarding is marked as seen and the main screen opens at once.
            if (overlayPermissionGranted && usageAccessGranted) {
                if (firstInstall) {
                    binding.getStarted.isEnabled = true
                    binding.getStarted.backgroundTintList = null
                    binding.getStarted.text = getString(R.string.continue_text)
                    binding.getStarted.setBackgroundResource(R.drawable.bg_number_picker)
                    Glide.with(this)
                        .asGif()
                        .load(R.raw.happy_completed_digidog) // from raw folder
                        .into(gifImageView)
                } else {
                    com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil.setOnboardingSeen(
                        this,
                        true
                    )
                    startActivity(Intent(this, MainActivity::class.java))
                }

            } else {
                Glide.with(this)
                    .asGif()
                    .load(R.raw.center_happy_doggo) // from raw folder
                    .into(gifImageView)
            }


            // Does nothing unless both grants were present when onCreate ran.
            binding.getStarted.setOnClickListener {
                if (overlayPermissionGranted && usageAccessGranted) {
                    if (firstInstall) {
                        val intent =
                            Intent(this, OnboardingActivity::class.java).apply {
                                // Starts onboarding in a fresh task, which removes this screen
                                // from the back stack.
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                putExtra("VIDEO", false)
                            }
                        startActivity(intent)
                    } else {
                        com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil.setOnboardingSeen(
                            this,
                            true
                        )
                        startActivity(Intent(this, MainActivity::class.java))
                    }


                }
            }

            // Restore mode shows the permissions text at once, without typing.
            textView.text = permissionsText

        }

    }

    /**
     * Stores the age flag as true through SharedPreferencesManager under "is_age_flagged".
     * Clearing it goes through PrefUtils instead.
     */
    fun saveAgeFlagTrue(context: Context) {
        val prefs = SharedPreferencesManager(context)
        prefs.savePreference("is_age_flagged", true)

    }


    /**
     * Shows the first charIndex characters of fullText (none when charIndex is 0) with a cursor
     * that toggles every 300 ms. The first frame is posted at once and five more follow, about 1.5
     * s in all, and then typeTitle starts on the same handler.
     */
    private fun blinkCursor() {
        var blinkCount = 0
        val maxBlinks = 3 * 2 // 3 blinks: each blink = on + off
        var showCursor = true

        val cursorRunnable = object : Runnable {  // <- Custom object Runnable
            override fun run() {
                textView.text = if (showCursor) {
                    fullText.substring(0, charIndex) + "|"
                } else {
                    fullText.substring(0, charIndex)
                }
                // The visibility flips on each frame, so frames alternate with and without the
                // bar.
                showCursor = !showCursor
                blinkCount++

                if (blinkCount < maxBlinks) {
                    typingHandler.postDelayed(this, 300)
                } else {
                    typeTitle()
                }
            }
        }

        typingHandler.post(cursorRunnable)
    }

    /**
     * Types fullText one character per step. Each call shows the first charIndex characters,
     * highlights the keyword, advances charIndex and posts the next call. Steps continue while
     * charIndex is at most the text length, so a text of length n produces n + 1 frames, from
     * empty to complete.
     */
    private fun typeTitle() {
        if (charIndex <= fullText.length) {
            val textToShow = fullText.substring(0, charIndex)
            val spannable = SpannableString(textToShow)

            highlightKeyword(
                spannable,
                "Digitox",
                ContextCompat.getColor(this@WelcomeActivity, R.color.orange),
                textToShow,
                true
            )
            textView.text = spannable


            charIndex++

            val delay = if (textToShow.endsWith("\n")) 1000L else 20L

            if (charIndex <= fullText.length) {
                typingHandler.postDelayed({ typeTitle() }, delay)
            }
        }
    }


    /**
     * Works like typeTitle, but highlights "Usage Access" and types the permissions text set in
     * onCreate.
     */
    private fun typeUsageAccessText() {
        if (charIndex <= fullText.length) {
            val textToShow = fullText.substring(0, charIndex)
            val spannable = SpannableString(textToShow)

            highlightKeyword(
                spannable,
                "Usage Access",
                ContextCompat.getColor(this@WelcomeActivity, R.color.orange),
                textToShow,
                true
            )

            textView.text = spannable
            charIndex++

            val delay = if (textToShow.endsWith("\n\n")) 1000L else 20L

            if (charIndex <= fullText.length) {
                typingHandler.postDelayed({ typeUsageAccessText() }, delay)
            }
        }
    }

    /**
     * A separate handler, so the overlay poll's removeCallbacksAndMessages(null) clears only
     * overlay polling and leaves typing and usage polling alone.
     */
    private val overlayHandler = Handler(Looper.getMainLooper())

    /**
     * Polls every 500 ms on the main looper until the overlay grant shows up or the screen is
     * destroyed. On a grant it relaunches this screen with RESTORE and FIRST_INSTALL set, so the
     * grant is picked up only through that relaunch.
     */
    private val overlayChecker = object : Runnable {
        override fun run() {
            // takeUnless gives null once the activity is destroyed, which ends the polling.
            val activity: WelcomeActivity? = this@WelcomeActivity.takeUnless { it.isDestroyed }
            if (activity != null) {
                if (Settings.canDrawOverlays(activity)) {
                    // Drops any queued poll before relaunching, so only one relaunch comes from
                    // this poll.
                    overlayHandler.removeCallbacksAndMessages(null)


                    val intent = Intent(activity, WelcomeActivity::class.java).apply {
                        flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra("RESTORE", true)
                        putExtra("FIRST_INSTALL", true)
                    }
                    activity.startActivity(intent)
                } else {
                    overlayHandler.postDelayed(this, 500)
                }
            } else {
                overlayHandler.removeCallbacksAndMessages(null)
            }
        }
    }


    private val usageHandler = Handler(Looper.getMainLooper())
    /**
     * Polls usage access every 500 ms on its own handler. On a grant it relaunches this screen in
     * restore mode with FIRST_INSTALL set, and it stops once the activity is destroyed.
     */
    private val usageChecker = object : Runnable {
        override fun run() {
            val activity: WelcomeActivity? = this@WelcomeActivity.takeUnless { it.isDestroyed }
            if (activity != null) {
                if (activity.hasUsageAccess()) {
                    // Clears queued usage polls before the relaunch.
                    usageHandler.removeCallbacksAndMessages(null)
                    val intent = Intent(activity, WelcomeActivity::class.java).apply {
                        flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra("RESTORE", true)
                        putExtra("FIRST_INSTALL", true)
                    }
                    activity.startActivity(intent)
                } else {
                    usageHandler.postDelayed(this, 500)
                }
            } else {
                usageHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Reads this app's mode for the usage-stats app-op by uid and package. Only MODE_ALLOWED
     * counts as granted, so MODE_DEFAULT or MODE_IGNORED return false.
     */
    private fun hasUsageAccess(): Boolean {
        val appOpsManager = applicationContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOpsManager.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            android.os.Process.myUid(),
            applicationContext.packageName
        )
        return mode == AppOpsManager.MODE_ALLOWED
    }


    /**
     * Opens the system usage-access list only when access is missing. If starting that screen
     * throws, a long toast is shown instead. The caller's poll starts either way.
     */
    private fun openUsageAccessSettings() {
        try {
            if (!hasUsageAccess()) {
                startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            }


        } catch (e: Exception) {
            android.widget.Toast.makeText(
                this,
                R.string.update_android_version,
                android.widget.Toast.LENGTH_LONG
            ).show()
        }
    }


    /**
     * Fills the overlay card, shows it ticked with the orange background, binds its clicks to the
     * request plus poll, and makes it visible. In restore mode onCreate then unticks it if the
     * permission is still missing.
     */
    private fun showOverlayPermission() {
        binding.first.title.text = getString(R.string.display_over_other_apps)
        binding.first.description.text =
            getString(R.string.digitox_needs_this_to_display_overlays_over_other_apps_to_help_you_keep_your_smartphone_usage_in_check)
        binding.first.checkbox.isChecked = true
        binding.first.root.setBackgroundResource(R.drawable.permission_drawable_rounded_orange)

        binding.first.firstPermission.setOnClickListener {
            requestOverlayPermissionLauncher.launch(Unit)
            overlayChecker.run()
        }
        binding.first.checkbox.setOnClickListener {
            requestOverlayPermissionLauncher.launch(Unit)

            overlayChecker.run()
        }
        binding.first.root.visibility = android.view.View.VISIBLE
    }

    /**
     * Does the same for the usage card: fills it, ticks it, binds its clicks to the settings
     * screen plus the usage poll, and shows it.
     */
    private fun showUsagePermission() {
        binding.second.title.text = getString(R.string.app_usage)
        binding.second.description.text =
            getString(R.string.usage_access_will_allow_digitox_to_read_your_screentime_stats)
        binding.second.checkbox.isChecked = true
        binding.second.root.setBackgroundResource(R.drawable.permission_drawable_rounded_orange)


        binding.second.firstPermission.setOnClickListener {
            openUsageAccessSettings()
            usageChecker.run()
        }
        binding.second.checkbox.setOnClickListener {
            openUsageAccessSettings()
            usageChecker.run()
        }
        binding.second.root.visibility = android.view.View.VISIBLE
    }


    /**
     * Fades the agreement row out over one second. fillAfter keeps it transparent until
     * onAnimationEnd sets it GONE, so it no longer takes layout space.
     */
    fun fadeAnimation() {
        val fadeAnim = AlphaAnimation(1f, 0f).apply {
            duration = 1000 // 1 second
            fillAfter = true
        }

        fadeAnim.setAnimationListener(object : android.view.animation.Animation.AnimationListener {
            override fun onAnimationStart(animation: android.view.animation.Animation?) {}
            override fun onAnimationEnd(animation: android.view.animation.Animation?) {
                binding.linearLayout2.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: android.view.animation.Animation?) {}
        })

        binding.linearLayout2.startAnimation(fadeAnim)
    }


    /**
     * Fills both permission cards and fades them in. Each card becomes visible when its own
     * animation starts, so the second appears after the delay set in the delayed resource.
     */
    fun startAnimation() {
        val fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        val delayedFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_delayed)

        binding.first.title.text = getString(R.string.display_over_other_apps)
        binding.first.description.text =
            getString(R.string.digitox_needs_this_to_display_overlays_over_other_apps_to_help_you_keep_your_smartphone_usage_in_check)

        binding.second.title.text = getString(R.string.app_usage)
        binding.second.description.text =
            getString(R.string.usage_access_will_allow_digitox_to_read_your_screentime_stats)

        fadeIn.setAnimationListener(object :
            android.view.animation.Animation.AnimationListener {
            override fun onAnimationStart(animation: android.view.animation.Animation?) {
                binding.first.root.visibility = android.view.View.VISIBLE
            }

            override fun onAnimationRepeat(animation: android.view.animation.Animation?) {}
            override fun onAnimationEnd(animation: android.view.animation.Animation?) {}
        })
        delayedFadeIn.setAnimationListener(object :
            android.view.animation.Animation.AnimationListener {
            override fun onAnimationStart(animation: android.view.animation.Animation?) {
                binding.second.root.visibility = android.view.View.VISIBLE
            }

            override fun onAnimationRepeat(animation: android.view.animation.Animation?) {}
            override fun onAnimationEnd(animation: android.view.animation.Animation?) {


            }
        })


        binding.first.root.startAnimation(fadeIn)
        binding.second.root.startAnimation(delayedFadeIn)

    }


}
