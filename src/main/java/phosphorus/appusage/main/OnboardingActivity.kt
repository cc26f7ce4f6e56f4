/*
 * Runs an onboarding screen that loops a bundled video with typed captions under it, in one of two
 * modes picked by the "VIDEO" intent extra. In intro mode a 1000 ms poll of the playback position
 * swaps three captions at set times, while a 50 ms loop mirrors the position into the progress
 * bar. In the other mode a fixed accessibility prompt is typed and a settings button is shown.
 * Caption changes go through transitionText, which clears the view and then hands off to typeText,
 * whose per-character chain rebuilds keyword highlights on each frame. The exit button's label
 * records the mode and decides where a tap leads, while the settings button opens a dialog that
 * sends the user to system accessibility settings and polls until the service is on.
 */
package phosphorus.appusage.main

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.google.firebase.analytics.FirebaseAnalytics
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil

import phosphorus.appusage.R
import phosphorus.appusage.databinding.TermsAndPolicyDialogBinding
import phosphorus.appusage.utils.MyAccessibilityService

class OnboardingActivity : AppCompatActivity() {
    private lateinit var textView: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Set from the prepared player's duration in milliseconds and used as the progress bar's
     * maximum, so the bar and the playback position share units.
     */
    private var videoDuration: Int = 0
    /**
     * Read and set by checkVideoPosition through its activity argument; the intro's completion
     * listener clears all three so the captions replay on each loop.
     */
    var firstCaptionShown: Boolean = false
    var secondCaptionShown: Boolean = false
    var thirdCaptionShown: Boolean = false
    /**
     * Carries only the accessibility poll, so clearing it on skip, once the service is on, or in
     * onDestroy stops that poll.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Last caption handed out by checkVideoPosition, so the next one can transition away from it.
     */
    private var previousText = ""
    /**
     * Separate main-thread queues for the clear-and-recheck step and the per-character typing
     * chain.
     */
    private val transitionHandler = Handler(Looper.getMainLooper())
    private val typingHandler = Handler(Looper.getMainLooper())

    /**
     * Colors, and optionally bolds, only the first case-sensitive match of keyword in textToShow.
     * While a caption is typed, a keyword is styled only once all its characters are shown: with
     * textToShow "Limit Tik" and keyword "TikToks", indexOf gives -1 and no span is set.
     */
    private fun highlightKeyword(
        spannable: SpannableString,
        keyword: String,
        color: Int,
        textToShow: String,
        bold: Boolean
    ) {
        val start = textToShow.indexOf(keyword, startIndex = 0, ignoreCase = false)
        val end = start + keyword.length
        if (start != -1 && end <= textToShow.length) {
            spannable.setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            if (bold) {
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    start,
                    end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.safe_surf_onboarding_1)

        textView = findViewById(R.id.permission_details_as)


        val exitAs = findViewById<AppCompatButton>(R.id.exit_as)

        val videoView = findViewById<AspectRatioVideoView>(R.id.videoView)
        // A missing intent or extra falls back to the intro video; only VIDEO=false selects the
        // accessibility prompt mode.
        val playsIntro = if (intent != null) intent.getBooleanExtra(
            "VIDEO",
            true
        ) else true
        val videoPath = if (playsIntro) "android.resource://$packageName/${R.raw.digitox}"
        else {
            "android.resource://$packageName/${R.raw.virtuous_perm_2}"
        }


        // Prompt mode types its caption once here, with no position polling, and reveals the
        // settings button.
        if (!playsIntro) {
            typeText(getString(R.string.to_enable_content_and_short_video_blocking_digitox_needs_accessibility_settings_enabled), 0)
            val settingsAs = findViewById<AppCompatButton>(R.id.settings_as)
            settingsAs.visibility = View.VISIBLE


        } else {
            // The label doubles as the mode marker: the exit click handler compares it to
            // continue_text to pick its destination.
            exitAs.text = getString(R.string.continue_text)
        }
        videoView.setVideoURI(Uri.parse(videoPath))


        // Create an instance of the custom MediaController
        val mediaController = NoControlMediaController(this)
        mediaController.setAnchorView(videoView)
        mediaController.hide()
        // Set the MediaController on the VideoView
        videoView.setMediaController(mediaController)
        // Initialize the progress bar

        progressBar = findViewById(R.id.progressBar)

        // White covers the view until the video is prepared; the prepared listener switches it to
        // transparent.
        videoView.setBackgroundColor(Color.WHITE)
        videoView.setOnPreparedListener { player ->
            videoView.setBackgroundColor(Color.TRANSPARENT)
            // Intro mode starts the position poll and the progress loop together with playback,
            // and its completion listener clears the caption flags and restarts all three on every
            // loop.
            if (playsIntro) {
                scheduleVideoCheck(videoView)
                videoDuration = player.duration
                progressBar.max = videoDuration
                videoView.start()
                updateProgress(videoView)
                videoView.setOnCompletionListener {
                    firstCaptionShown = false
                    secondCaptionShown = false
                    thirdCaptionShown = false
                    videoView.start()
                    updateProgress(videoView)
                    scheduleVideoCheck(videoView) // Restart checking the video position
                }

            } else {
                // Prompt mode only loops the video; captions and the progress bar are left as they
                // are.
                videoView.start()
                videoView.setOnCompletionListener {
                    videoView.start()
                }

            }
        }

        // Holds only until the video is prepared: the prepared listener installs its own
        // completion listener, which replaces this one.
        videoView.setOnCompletionListener {
            progressBar.progress = 0 // Reset after video ends
        }

        findViewById<AppCompatButton>(R.id.settings_as).setOnClickListener {
            // Both preferences are written before the dialog opens, so they stay set even if the
            // user then picks Not now.
            SharedPreferencesUtil.setOnboardingSeen(this, true)
            SharedPreferencesUtil.setBlockingServiceRunning(this, false)
            showAccessibilityDialog()
            logAccessibilitySettingsEvent(this)
        }


        exitAs.setOnClickListener {

            // After intro mode set the label, a tap leads to the welcome screen in a fresh task
            // with the back stack cleared.
            if (exitAs.text == getString(R.string.continue_text)) {
                val intent = Intent(
                    this,
                    WelcomeActivity::class.java
                )

                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.putExtra(
                    "FIRST_INSTALL",
                    true
                )
                intent.putExtra("SECOND", true)
                startActivity(intent)

            } else {
                // Stops any accessibility poll started from the dialog, so it cannot launch
                // MainActivity a second time after this skip.
                mainHandler.removeCallbacksAndMessages(null)
                logAccessibilitySkipEvent(this)
                SharedPreferencesUtil.setOnboardingSeen(this, true)
                SharedPreferencesUtil.setBlockingServiceRunning(
                    this,
                    false
                )
                // No task flags are set here, so this screen stays below MainActivity on the back
                // stack.
                val intent = Intent(
                    this,
                    MainActivity::class.java
                )
                intent.putExtra("SECOND", true)
                startActivity(intent)
            }


        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the accessibility poll and the video-position chain so neither keeps posting once
        // the screen is gone.
        mainHandler.removeCallbacksAndMessages(null)
        videoCheckHandler.removeCallbacksAndMessages(null)
    }

    /**
     * This polls every 500 ms until the accessibility service is on. Then it drops pending
     * main-handler posts and opens MainActivity in a fresh task. It stops once the service is
     * enabled, the user skips or the screen is destroyed.
     */
    private val accessibilityCheckRunnable = object : Runnable {
        override fun run() {
            if (MyAccessibilityService.isAccessibilitySettingsOn(this@OnboardingActivity)) {
                mainHandler.removeCallbacksAndMessages(null)
                val intent = Intent(this@OnboardingActivity, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            } else {
                mainHandler.postDelayed(this, 500) // Check again after 500ms
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, which
     * is the main thread.
     */
    private val videoCheckHandler = Handler()
    private val delayMillis: Long = 1000

    /**
     * Each call posts one check, and every check posts the next one. So every call starts a chain
     * that repeats about every 1000 ms until the screen is destroyed.
     */
    private fun scheduleVideoCheck(videoView: AspectRatioVideoView) {
        // Check video position after a delay to see if text should be updated
        videoCheckHandler.postDelayed({
            checkVideoPosition(videoView, this)
        }, delayMillis) // Delay between checks
    }

    private fun checkVideoPosition(
        videoView: AspectRatioVideoView,
        onboardingActivity: OnboardingActivity
    ) {
        val currentPosition = videoView.currentPosition
        // The position windows are in milliseconds. Each flag lets its caption fire at most once
        // until the flags are cleared. The 1000 ms poll can only hit a window while playback is
        // inside it, so each window is wider than the poll's period.
        if (currentPosition in 0..3000 && !onboardingActivity.firstCaptionShown) {
            val text = videoView.context.getString(R.string.digitox_lets_you_limit_screentime_by_app_category_or_overall)
            onboardingActivity.previousText = text
            // typeText starts from an empty frame, so on a replay it overwrites the caption left
            // from the last loop without a transition.
            onboardingActivity.typeText(text, 0)
            onboardingActivity.firstCaptionShown = true
        }
        if (currentPosition in 6500..10999 && !onboardingActivity.secondCaptionShown) {
            val text =
                videoView.context.getString(R.string.limit_how_many_tiktoks_reels_and_youtube_videos_you_watch_without_blocking_the_entire_app)
            // from is the caption on screen now; previousText is updated only after the hand-off.
            onboardingActivity.transitionText(onboardingActivity.previousText, text)
            onboardingActivity.previousText = text
            onboardingActivity.secondCaptionShown = true
        }
        if (currentPosition in 15000..16999 && !onboardingActivity.thirdCaptionShown) {
            val text =
                videoView.context.getString(R.string.digitox_interprets_text_on_screen_to_block_addictive_content_like_politics_or_adult_content)
            onboardingActivity.transitionText(onboardingActivity.previousText, text)
            onboardingActivity.previousText = text
            onboardingActivity.thirdCaptionShown = true
        }

        // Schedule the next check
        onboardingActivity.scheduleVideoCheck(videoView)
    }


    /**
     * Trace: from "abc" empties the view; 5 ms later the view is re-read, found empty, and
     * typeText(to, 0) starts. If a still-running typing chain writes into the view within those 5
     * ms, the read is non-empty and the clear repeats.
     */
    private fun transitionText(from: String, to: String) {
        if (from.length > 0) {
            textView.text = ""
            transitionHandler.postDelayed({
                transitionText(textView.text.toString(), to)
            }, 5) // Clear the text, then re-check shortly after
        } else {
            typeText(to, 0) // Switch to next text when empty
        }
    }

    // Types the text one character at a time, highlighting keywords as they appear
    private fun typeText(text: String, textIndex: Int) {
        // Each frame shows text[0, textIndex) and posts the next with index + 1. For "abc" that is
        // four frames, "", "a", "ab", "abc", after which the index is 4 and the chain ends; an
        // index past text.length does nothing.
        var textIndexCopy = textIndex
        if (textIndex <= text.length) {
            val textToShow = text.substring(0, textIndexCopy)

            // A fresh SpannableString is built every frame, so spans grow with the prefix and none
            // ever need removing.
            val spannable = SpannableString(textToShow)

            // Keywords to highlight in orange
            val orange = ContextCompat.getColor(
                this,
                R.color.orange
            )
            val red = ContextCompat.getColor(
                this,
                R.color.red
            )

            highlightKeyword(
                spannable,
                "TikToks",
                orange,
                textToShow,
                true
            )
            highlightKeyword(
                spannable,
                getString(R.string.youtube_videos),
                orange,
                textToShow,
                true
            )
            highlightKeyword(
                spannable,
                "Reels",
                orange,
                textToShow,
                true
            )
            highlightKeyword(
                spannable,
                getString(R.string.installed_services),
                orange,
                textToShow,
                true
            )
            highlightKeyword(
                spannable,
                getString(R.string.limit_screentime),
                orange,
                textToShow,
                true
            )

            // Keywords to highlight in red
            highlightKeyword(
                spannable,
                getString(R.string.politics_cap),
                red,
                textToShow,
                true
            )
            highlightKeyword(
                spannable,
                getString(R.string.adult_content_no_cap),
                red,
                textToShow,
                true
            )

            // Highlight "limit" words
            highlightKeyword(
                spannable,
                getString(R.string.limit_no_cap),
                orange,
                textToShow,
                true
            )
            highlightKeyword(
                spannable,
                getString(R.string.limit),
                orange,
                textToShow,
                true
            )
            highlightKeyword(
                spannable,
                getString(R.string.block_addictive_content),
                orange,
                textToShow,
                true
            )

            textView.text = spannable

            // A frame ending in a blank-line break waits 1000 ms before the next character, every
            // other frame 20 ms, so a 50-character line takes about one second.
            textIndexCopy++

            val delay: Long = if (textToShow.endsWith("\n\n")) 1000 else 20

            if (textIndexCopy <= text.length) {

                typingHandler.postDelayed({ typeText(text, textIndexCopy) }, delay)
            }
        }
    }


    /**
     * Stops on its own once the video is paused or finished, so each restart of playback calls it
     * again.
     */
    private fun updateProgress(videoView: VideoView) {
        progressBar.progress = videoView.currentPosition
        if (videoView.isPlaying) {
            progressBar.postDelayed({ updateProgress(videoView) }, 50) // Update every 50ms
        }
    }

    private fun setupSettingsLink(tv: TextView) {
        // Link spans in the text respond to taps only with LinkMovementMethod, and SPANNABLE keeps
        // the text in a span-capable buffer.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setText(getString(R.string.as_settings), TextView.BufferType.SPANNABLE)
    }

    private fun showAccessibilityDialog() {
        val binding = TermsAndPolicyDialogBinding.inflate(layoutInflater)
        val startDialog = Dialog(this)
        startDialog.setContentView(binding.root)
        startDialog.setCancelable(true)

        // A transparent window background lets the layout's own shape show instead of the dialog's
        // default frame.
        startDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Same button as binding.btnDone, which view binding generates from the btn_done id.
        val doneButton: AppCompatButton = startDialog.findViewById(R.id.btn_done)
        doneButton.setBackgroundResource(R.drawable.bg_number_picker)

        val tvDescription = binding.tvDescription
        setupSettingsLink(tvDescription)


        binding.btnDone.setOnClickListener {
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            showToast(getString(R.string.select_digitox_from_installed_apps))
            startDialog.dismiss()
            // Runs the first check at once; with the service still off it reposts itself every 500
            // ms while the user is in settings.
            accessibilityCheckRunnable.run()
        }



        binding.notNow.setOnClickListener {
            // Only closes the dialog: no poll starts, and the preferences written by the settings
            // button stay set.
            startDialog.dismiss()
        }

        startDialog.show()

    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Logs one analytics event carrying a single string parameter set to "true"; the skip logger
     * follows the same shape.
     */
    fun logAccessibilitySettingsEvent(context: Context) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString("ACCESSIBILITY_SETTINGS_VALUE", "true")
        firebaseAnalytics.logEvent("ACCESSIBILITY_SETTINGS", bundle)
    }

    fun logAccessibilitySkipEvent(context: Context) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString("ACCESSIBILITY_SKIP", "true")
        firebaseAnalytics.logEvent("ACCESSIBILITY_SKIP", bundle)
    }
}
