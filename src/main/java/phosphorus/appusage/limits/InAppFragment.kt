/*
 * Shows two collapsible lists of switches: content-blocker categories ("Politics", "Adult
 * Content") and short-video limiters for three app packages. Each list is read on Dispatchers.IO
 * from Artemis.getInstance(...).service and bound to a SocialMediaAdapter on the main thread.
 * Switch changes come back through onOptionToggled, which checks notification permission and then
 * the accessibility service before writing the new state back through the same service. When a
 * permission is missing, the user is sent to a settings screen, and a Handler checks every 500 ms
 * until the setting is on, then opens MainActivity.
 */
package phosphorus.appusage.limits

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quadetra.boundrys.artemis.Artemis
import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiterForeground
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import phosphorus.appusage.R
import phosphorus.appusage.databinding.FragmentInAppBinding
import phosphorus.appusage.databinding.TermsAndPolicyDialogBinding
import phosphorus.appusage.main.InAppItems
import phosphorus.appusage.main.MainActivity
import phosphorus.appusage.main.OnOptionToggleListener
import phosphorus.appusage.main.Option
import phosphorus.appusage.main.SocialMediaAdapter
import phosphorus.appusage.main.VideoBottomSheetFragment
import phosphorus.appusage.utils.MyAccessibilityService
import timber.log.Timber

class InAppFragment : Fragment(), OnOptionToggleListener {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned in onCreateView before either loader starts; the loaders read it only on the main
     * thread, after their IO fetch.
     */
    lateinit var binding: FragmentInAppBinding
    /**
     * lateinit: it must be registered in onCreateView before any switch is toggled, or launch()
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<String>
    /**
     * Main-looper handler shared by both polling runnables, so removeCallbacksAndMessages(null) in
     * either one also cancels any pending run of the other.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onAttach(context: Context) {
        // The themed wrapper is passed only to super; layout inflation gets the same theme
        // separately in onCreateView.
        val ctx = ContextThemeWrapper(context, R.style.CustomBottomSheet)
        super.onAttach(ctx)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, both params stay null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val ctx = ContextThemeWrapper(requireContext(), R.style.CustomBottomSheet)
        // Cloning the inflater with the themed context makes the inflated views take their
        // attributes from CustomBottomSheet.
        binding = FragmentInAppBinding.inflate(inflater.cloneInContext(ctx), container, false)
        // Both loaders only launch coroutines and return at once. The launcher is registered
        // during view creation, before the fragment reaches STARTED, which
        // registerForActivityResult requires.
        loadVideoLimiters()
        registerPermissionLauncher()
        loadCategories()
        return binding.root
    }

    private fun registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            onPermissionResult(isGranted)
        }
    }

    private fun onPermissionResult(isGranted: Boolean) {

        // A denial, with or without a rationale, sets the flag and shows the dialog. A grant does
        // nothing here, so the toggle that triggered the request is not applied.
        if (!isGranted) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                SharedPreferencesUtil.setNotificationDialogShown(requireContext(), true)
                showNotificationDialog()
            } else {
                SharedPreferencesUtil.setNotificationDialogShown(requireContext(), true)
                showNotificationDialog()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = InAppFragment()
    }

    /** Content Blocker (categories) loader (launches on Dispatchers.IO) */
    private fun loadCategories() =
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val categoriesToBlock = Artemis.getInstance(requireContext()).service.getAllCategoriesSync()
            withContext(Dispatchers.Main) {
                // The fragment may have been detached while the query ran; returning here avoids
                // touching the view or requireContext() without a host.
                if (!isAdded || context == null) return@withContext
                val contentBlockerList = binding.recyclerView1
                contentBlockerList.layoutManager = LinearLayoutManager(requireContext())
                val contentBlockerHeader = binding.header1
                val contentBlockerArrow = binding.arrowIcon1

                val contentBlockerAdapter = SocialMediaAdapter(buildContentBlockerItems(categoriesToBlock), this@InAppFragment)
                contentBlockerList.adapter = contentBlockerAdapter
                contentBlockerList.visibility = View.VISIBLE
                // The header click collapses or expands the list; the list starts VISIBLE, so the
                // first click collapses it.
                contentBlockerHeader.setOnClickListener { toggleSection(contentBlockerList, contentBlockerArrow) }
            }
        }

    private fun buildContentBlockerItems(categoriesToBlock: List<CategoryToBlock>): List<InAppItems>{
        // Later duplicates of a category name overwrite earlier ones, and a category missing from
        // the list defaults to false. Example: [Politics=true] gives politics=true, adult=false.
        val enabledByCategory = categoriesToBlock.associate { it.category to it.enabled }
        val politicsEnabled = enabledByCategory["Politics"] ?: false
        val adultEnabled = enabledByCategory["Adult Content"] ?: false
        Timber.d(enabledByCategory.toString())
        // The option codes are the category names themselves, so applyOptionChange's else branch
        // passes them straight to setCategoryBlocked.
        return listOf(InAppItems(R.drawable.ic_hourglass,
            getString(R.string.content_blocker), "ContentBlocker",
            listOf(Option(R.drawable.ic_hourglass,
                getString(R.string.block_political_content), politicsEnabled, "Politics"),
                Option(R.drawable.ic_hourglass,
                    getString(R.string.block_adult_content), adultEnabled, "Adult Content"))))
    }

    /** Video Limiters loader (launches on Dispatchers.IO) */
    private fun loadVideoLimiters() =
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Keyed by id; buildVideoItems looks entries up by package name, so an id that is not
            // a package name leaves that switch off.
            val videoForegrounds = Artemis.getInstance(requireContext()).service
                .getAllVideoForegroundLimiters().associateBy { it.id }

            withContext(Dispatchers.Main) {
                if (!isAdded || context == null) return@withContext
                val recyclerView = binding.recyclerView
                recyclerView.layoutManager = LinearLayoutManager(requireContext())
                val videoHeader = binding.header2
                val videoArrow = binding.arrowIcon2

                val adapter = SocialMediaAdapter(buildVideoItems(videoForegrounds), this@InAppFragment)
                recyclerView.adapter = adapter
                recyclerView.visibility = View.VISIBLE
                videoHeader.setOnClickListener { toggleSection(recyclerView, videoArrow) }
            }
        }

    /**
     * The codes block_shorts, block_reels and block_tiktoks must match the when branches in
     * applyOptionChange. The package string is what isPackageInstalled checks.
     */
    private fun buildVideoItems(videoForegrounds: Map<String, VideoLimiterForeground>): List<InAppItems> {
        val items = listOf(
            InAppItems(R.drawable.ic_hourglass,
                "YouTube", "com.google.android.youtube",
                listOf(Option(R.drawable.ic_hourglass,
                    getString(R.string.block_shorts), videoForegrounds["com.google.android.youtube"]?.enabled ?: false,
                    "block_shorts"))),
            InAppItems(R.drawable.ic_hourglass,
                "Instagram", "com.instagram.android",
                listOf(Option(R.drawable.ic_hourglass,
                    getString(R.string.block_reels), videoForegrounds["com.instagram.android"]?.enabled ?: false,
                    "block_reels"))),
            InAppItems(R.drawable.ic_hourglass,
                "TikTok", "com.zhiliaoapp.musically",
                listOf(Option(R.drawable.ic_hourglass,
                    getString(R.string.block_tiktoks), videoForegrounds["com.zhiliaoapp.musically"]?.enabled ?: false,
                    "block_tiktoks")))
        )
        // Only the title changes: a missing app gets the not_installed suffix but stays in the
        // list with a working switch.
        items.forEach { item ->
            if (!isPackageInstalled(item.apk)) item.title += getString(R.string.not_installed)
        }
        return items
    }

    /** Returns false only when the package manager reports the package as missing. */
    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            // With no context, the safe calls skip the lookup and no exception is thrown, so the
            // result is true.
            context?.packageManager?.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Called when a toggle changes. */
    override fun onOptionToggled(option: Option, isChecked: Boolean) {
        // Notifications on: the change is applied. Off and never asked: the permission is
        // requested and this change is dropped. Off but already asked: the change is applied
        // anyway.
        CoroutineScope(Dispatchers.Main).launch {
            val hasSentNotificationDialog = SharedPreferencesUtil.getNotificationDialogShown(requireContext())

            if (areNotificationsEnabled(requireContext())) {
                toggleOption(option, isChecked)
            } else if (!hasSentNotificationDialog) {
                permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            } else {
                toggleOption(option, isChecked)
            }
        }
    }

    private suspend fun toggleOption(option: Option, isChecked: Boolean) {
        // If the accessibility service is off, nothing is written; the bottom sheet is shown
        // instead.
        if (MyAccessibilityService.isAccessibilitySettingsOn(requireContext())) {
            applyOptionChange(option, isChecked)
        } else {
            showVideoBottomSheet()
        }
    }

    private fun showVideoBottomSheet() {
        // The sheet's callback starts checkAccessibilityPermission, which polls until the service
        // is enabled.
        VideoBottomSheetFragment { checkAccessibilityPermission.run() }.show(parentFragmentManager, "MyBottomSheetDialogFragment")
    }

    /** Applies the option state to the matching video limiter or content category. */
    private suspend fun applyOptionChange(option: Option, isChecked: Boolean) {
        // Any code other than the three video codes is treated as a category name, e.g. "Politics"
        // goes to setCategoryBlocked("Politics", …).
        when (option.code) {
            "block_shorts" -> setVideoLimiterEnabled("com.google.android.youtube", isChecked)
            "block_reels" -> setVideoLimiterEnabled("com.instagram.android", isChecked)
            "block_tiktoks" -> setVideoLimiterEnabled("com.zhiliaoapp.musically", isChecked)
            else -> setCategoryBlocked(option.code, isChecked)
        }
        Timber.d(option.toString())
    }

    private fun setCategoryBlocked(category: String, enabled: Boolean) {
        // Launched in the fragment's lifecycleScope without awaiting, so applyOptionChange returns
        // before the write finishes. An unknown category yields null and nothing is written.
        lifecycleScope.launch {
            val service = Artemis.getInstance(requireContext()).service
            val categoryToBlock = service.getCategoryToBlock(category)
            categoryToBlock?.apply {
                this.enabled = enabled
                // enabled and selected are always set to the same value.
                this.selected = enabled
                service.insertCategoryToBlock(categoryToBlock = this)
            }
        }
    }

    /** Update DB for one video limiter; runs on IO dispatcher */
    private suspend fun setVideoLimiterEnabled(packageName: String, enabled: Boolean) {
        withContext(Dispatchers.IO) {
            val service = Artemis.getInstance(requireContext()).service
            // Reloads the full limiter list and picks the entry whose id equals packageName; if
            // there is no match, no update is made.
            val videos = service.getAllVideoForegroundLimiters()
            val videosToBlockMap = videos.associateBy { it.id }
            val video = videosToBlockMap[packageName]
            video?.apply {
                this.enabled = enabled
                service.updateVideoLimiterForeground(this)
            }
        }
    }

    /** Expands or collapses a section and flips its arrow icon. */
    private fun toggleSection(section: RecyclerView, arrow: ImageView) {
        // Any state other than GONE, including INVISIBLE, collapses the list and shows the down
        // arrow.
        if (section.visibility == View.GONE) {
            section.visibility = View.VISIBLE
            arrow.setImageResource(R.drawable.keyboard_arrow_up_24px)
        } else {
            section.visibility = View.GONE
            arrow.setImageResource(R.drawable.keyboard_arrow_down_24px)
        }
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        // Reports the app-level notification switch through NotificationManagerCompat, not a
        // per-channel setting.
        return NotificationManagerCompat.from(context)
            .areNotificationsEnabled()
    }

    /**
     * Started right after the notification settings screen opens. It re-posts itself every 500 ms
     * until notifications are on, then turns on limit reminders and routes MainActivity to
     * VIDEO_LIMITER. It stops once the fragment has no context.
     */
    private val checkNotificationPermission = object : Runnable {
        override fun run() {
            if (context != null) {
                if (areNotificationsEnabled(requireContext())) {
                // Clears every pending post on the shared handler, including any accessibility
                // poll still queued.
                handler.removeCallbacksAndMessages(null)
                context?.let { SharedPreferencesUtil.setLimitRemindersEnabled(it, true) }

                val intent = Intent(context, MainActivity::class.java).apply {
                    putExtra("FEATURE_ROUTER", "VIDEO_LIMITER")
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
                    // a second copy.
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                }
                startActivity(intent)
            } else {
                    handler.postDelayed(this, 500)
                }
            } else{
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

    /** Polls until the accessibility service is on, then restarts MainActivity on the menu_web screen. */
    private val checkAccessibilityPermission = object : Runnable {
        override fun run() {
            // The application context is read through activity, so it becomes null once the
            // fragment is detached, and polling then stops.
            val applicationContext = activity?.applicationContext
            if (applicationContext != null) {
                if (MyAccessibilityService.isAccessibilitySettingsOn(applicationContext)) {
                    handler.removeCallbacksAndMessages(null)
                    val intent = Intent(applicationContext, MainActivity::class.java).apply {
                        // NEW_TASK is required when starting an activity from the application
                        // context. CLEAR_TASK clears the existing task so MainActivity starts
                        // fresh.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra("FRAGMENT_ID", R.id.menu_web)
                    }
                    applicationContext.startActivity(intent)
                } else {
                    handler.postDelayed(this, 500)
                }
            } else {
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

    private fun showNotificationDialog() {
        // The same binding is passed to onNotNowClicked, which rewrites its title and description
        // in place for the second step.
        val termsBinding = TermsAndPolicyDialogBinding.inflate(layoutInflater)
        val dialog = Dialog(requireContext())
        dialog.setContentView(termsBinding.root)
        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        termsBinding.title.text = getString(R.string.notification_permission)
        // The LinkMovementMethod makes any links in the spannable description clickable.
        styleDescription(termsBinding.tvDescription)

        termsBinding.btnDone.setOnClickListener { openNotificationSettings(dialog, it) }
        termsBinding.notNow.setOnClickListener { onNotNowClicked(termsBinding, dialog, it) }

        dialog.show()
    }

    private fun styleDescription(tv: TextView) {
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setText(
            getString(R.string.this_allows_digitox_to_continuously_block_apps_in_the_background),
            TextView.BufferType.SPANNABLE
        )
    }

    private fun openNotificationSettings(dialog: Dialog, v: View) {
        // Opens this app's page in the system notification settings.
        startActivity(Intent().apply {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
        })
        // Runs one check at once: if notifications are already on, it navigates right away;
        // otherwise it schedules the 500 ms poll.
        checkNotificationPermission.run()
        dialog.dismiss()
    }

    private fun onNotNowClicked(termsBinding: TermsAndPolicyDialogBinding, dialog: Dialog, v: View) {
        val currentTitle = termsBinding.title.text
        val secondTitle = getString(R.string.are_you_sure_title)

        // Two-step dismissal. The first "not now" swaps in the are-you-sure title and warning
        // text; the second, seeing that title, closes the dialog.
        if (currentTitle == secondTitle) {
            dialog.dismiss()
        } else {
            termsBinding.title.text = secondTitle
            termsBinding.tvDescription.text = getString(R.string.if_you_do_not_grant_this_you_may_experience_interruptions)
        }
    }

}
