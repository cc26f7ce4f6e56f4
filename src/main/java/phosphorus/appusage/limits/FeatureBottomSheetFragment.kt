/*
 * A bottom sheet that configures one of two limiters, picked by the "type" argument: the video
 * limiter (one of three platforms, switched on and off) or the keyword limiter (a multi-select
 * list of stored blocking categories). onCreateView inflates the layout, registers the
 * notification-permission launcher and builds the Features helper, then onViewCreated builds the
 * chosen screen on that view. Category and limiter state is read from and written to the Artemis
 * service inside lifecycleScope coroutines, so the on-screen text fills in after the view appears.
 * Notification and overlay permissions go through activity-result launchers and main-thread
 * polling runnables, which bring MainActivity forward and start ForegroundNotificationService once
 * the setting is on.
 */
package phosphorus.appusage.limits

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.quadetra.boundrys.artemis.Artemis
import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import com.quadetra.boundrys.artemis.behavior.violations.PlatformViolations
import com.quadetra.boundrys.artemis.utility.SharedPreferencesUtil
import kotlinx.coroutines.launch
import phosphorus.appusage.R
import phosphorus.appusage.databinding.FeatureBottomSheetLayoutBinding
import phosphorus.appusage.databinding.TermsAndPolicyDialogBinding
import phosphorus.appusage.urlrestriction.ForegroundNotificationService
import phosphorus.appusage.main.MainActivity
import phosphorus.appusage.utils.CategoryToBlockItem
import phosphorus.appusage.utils.MultiSelectAdapter
import phosphorus.appusage.utils.MyAccessibilityService
import timber.log.Timber

/**
 * Create it through newInstance so "type" is in the arguments; with no type, onViewCreated builds
 * the keyword limiter.
 */
class FeatureBottomSheetFragment : BottomSheetDialogFragment() {


    lateinit var bindingMain: FeatureBottomSheetLayoutBinding
    private lateinit var spinner: Spinner
    /**
     * One adapter serves every category dialog; populateCategoryList refills it with setItems each
     * time, and the close button reads its selectedItems.
     */
    private var adapter = MultiSelectAdapter(emptyList())
    private var items: List<CategoryToBlockItem> = mutableListOf()
    // The stored names of the dialog's categories, in the adapter's order; the items show their titles.
    private var categoryKeys: List<String> = emptyList()

    private lateinit var permissionLauncher: ActivityResultLauncher<String>
    private lateinit var displayOverRow: RelativeLayout
    /**
     * Null when there was no context in onCreateView; every use goes through ?. so those calls
     * then do nothing.
     */
    private var features: Features? = null


    /**
     * Registered as a property initializer, so it exists before the fragment is created; on return
     * it refreshes the buttons only while a view is still attached.
     */
    private val buttonStateLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Copying the fragment's view property into a local lets the null check smart-cast it;
            // it is null once the fragment's view is destroyed.
            val view = view
            if (view != null) {
                features?.buttonState(view)
            }
        }
    /**
     * Launched by the overlay row in bindButtons; on return it re-runs keywordLimiterPermission so
     * the row reflects the new overlay setting.
     */
    private val overlayPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val view = view
            if (view != null) {
                features?.keywordLimiterPermission(view)
            }
        }

    companion object {

        @JvmStatic
        fun newInstance(type: String? = null): FeatureBottomSheetFragment {
            val fragment = FeatureBottomSheetFragment()
            val args = Bundle()
            // A null type is stored as is; onViewCreated reads it back with getString.
            args.putString("type", type)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val type = arguments?.getString("type")
        Timber.d(type)
        val view = inflater.inflate(R.layout.feature_bottom_sheet_layout, container, false)


        // This assigns the lateinit permissionLauncher, which bindButtons and both runnables use,
        // so it must run before any of them.
        registerPermissionLauncher()
        displayOverRow = view.findViewById(R.id.first)



        displayOverRow.findViewById<TextView>(R.id.description).visibility = View.GONE
        // Features works on the view inflated here, so the build methods below must pass this same
        // view.
        features = context?.let { Features(it, view) }
        return view

    }

    /**
     * Call only after onCreateView: bindButtons uses the lateinit displayOverRow set there, and
     * features is assigned there too. Calling it earlier throws
     * UninitializedPropertyAccessException.
     */
    fun buildKeywordLimiter(view: View, type: String) {
        spinner = view.findViewById(R.id.spinner)
        // The keyword limiter has no platform choice, so the spinner that buildVideoLimiter fills
        // is hidden.
        spinner.visibility = View.GONE
        features?.resetAllButtons(view)
        val featureSubHeader = view.findViewById<TextView>(R.id.feature_sub_header)
        featureSubHeader.text =
            getString(R.string.digitox_will_stop_you_when_you_look_at_too_much_unpleasant_content_make_sure_you_enable)
        val durationContainer = view.findViewById<View>(R.id.duration_container)
        val featureTitle3 = view.findViewById<TextView>(R.id.title3)
        featureTitle3.text = context?.getString(R.string.category_to_block)
        durationContainer.visibility = View.GONE
        val featureTitle = view.findViewById<TextView>(R.id.title)
        featureTitle.text = context?.getString(R.string.block_topics_seen)
        val featureTitle2 = view.findViewById<TextView>(R.id.title2)
        featureTitle2.visibility = View.GONE
        // This returns at once; the text is set when the launched coroutine has read the
        // categories.
        updateSelectedCountText(view)
        // lifecycleScope's coroutines are cancelled when the fragment is destroyed.
        features?.subscribeCategoriesToBlock(lifecycleScope, view)

        val textViewNumberPicker = view.findViewById<TextView>(R.id.textViewNumberPicker)
        textViewNumberPicker.setBackgroundResource(R.drawable.bg_confirmation_button)
        bindButtons(view)
        features?.keywordLimiterPermission(view)
        // Tapping the selection text opens the category dialog, which writes its result back into
        // this same TextView.
        textViewNumberPicker.setOnClickListener { showCategoryDialog(view) }
    }

    /**
     * Logs one fixed-value event each time the keyword limiter is switched on, from bindButtons or
     * the permission callback.
     */
    fun logKeywordEnable(context: Context) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString("ENABLE_KEYWORD_LIMITER_VALUE", "true")
        firebaseAnalytics.logEvent("ENABLE_KEYWORD_LIMITER", bundle)
    }

    fun logVideoLimiterEnable(context: Context) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString("ENABLE_VIDEO_LIMITER_VALUE", "true")
        firebaseAnalytics.logEvent("ENABLE_VIDEO_LIMITER", bundle)
    }


    private fun showCategoryDialog(view: View) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_multi_select)
        // Access the window and set the background drawable
        dialog.window?.apply {
            setBackgroundDrawableResource(R.drawable.round_btn_gray_background_dialog)
            // Get the screen width and calculate 90% of it
            val screenWidth = resources.displayMetrics.widthPixels
            // For example, on a screen 1080 pixels wide dialogWidth is (1080 * 0.9).toInt() = 972.
            val dialogWidth = (screenWidth * 0.9).toInt()
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // Set the dialog width to 90% of the screen width
            setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // The list is loaded in a coroutine, so the dialog can show before its rows, and
        // categoryKeys is only refreshed when that load finishes.
        populateCategoryList(dialog)

        val btnClose = dialog.findViewById<Button>(R.id.btn_close)
        btnClose.setBackgroundResource(R.drawable.bg_confirmation_button)
        btnClose.setOnClickListener {
            // Holds every item with its isSelected flag, not just the chosen ones, as the filter
            // below shows; index i must match categoryKeys[i].
            val selected = adapter.selectedItems
            val selectionText = view.findViewById<TextView>(R.id.textViewNumberPicker)
            var categoriesToSave = emptyList<CategoryToBlock>()
            // Both branches save the whole list, so deselected categories are stored as unselected
            // too. Example: with two items of which only the second is checked, the text becomes
            // that item's title alone and Remove is enabled; with none checked the placeholder
            // returns and Remove is disabled.
            if(selected.any{it.isSelected}) {

                selectionText?.let { numberPickerWithText ->
                    numberPickerWithText.text = selected.filter { it.isSelected }.joinToString(separator = ", ") { it.name }
                }
            // The key comes from categoryKeys because the item's name is the localized title,
            // which may be empty for names getCategoryTitle does not know.
            categoriesToSave = selected.mapIndexed { i, it -> CategoryToBlock(categoryKeys[i], it.isSelected, it.subHeader) }
            saveCategories(categoriesToSave)
            features?.enableBtnRemove(view)
            dialog.dismiss()
            } else{
                selectionText?.let { numberPickerWithText ->
                    numberPickerWithText.text = getString(R.string.tap_to_select_categories)
                }
                categoriesToSave = selected.mapIndexed { i, it -> CategoryToBlock(categoryKeys[i], it.isSelected, it.subHeader) }
                saveCategories(categoriesToSave)
                features?.disableBtnRemove(view)
                dialog.dismiss()
            }
        }

        dialog.show()
    }


    private fun bindButtons(view: View) {
        features?.enableBtnRemove(view)
        // Set saves at once when notifications are on; otherwise it asks for POST_NOTIFICATIONS
        // until the permission dialog has been shown, then saves without asking.
        val btnSet = view.findViewById<MaterialButton>(R.id.btn_set)
        btnSet?.setOnClickListener {
            // A missing flag counts as not shown, since the check below is != true.
            val notificationDialogShown = SharedPreferencesUtil.getNotificationDialogShown(requireContext())
            if (areNotificationsEnabled(view.context)) {
                saveDefaultCategories()
                logKeywordEnable(requireContext())
            } else if(notificationDialogShown != true){
                // The result arrives in registerPermissionLauncher's callback, which saves on
                // grant and shows the explanation dialog on denial.
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            else {
                saveDefaultCategories()
                logKeywordEnable(requireContext())
            }
        }
        // Remove switches the keyword limiter off and keeps the chosen categories for the next Set.
        view.findViewById<MaterialButton>(R.id.btn_remove)?.setOnClickListener {
            lifecycleScope.launch {
                // copy keeps every other field of each stored category, selected flags included;
                // saveCategories then starts its own coroutine for the writes.
                saveCategories(Artemis.getInstance(requireContext()).service.getAllCategoriesSync().map { it.copy(enabled = false) })
            }
        }
            // Example: for package p the intent's data is "package:p", which opens the
            // overlay-permission screen for this app only.
            displayOverRow.setOnClickListener {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + view.context.packageName)
                )
                overlayPermissionLauncher.launch(intent)
            }
        }


    /**
     * On a denial, both paths mark the dialog as shown, so later Set taps in bindButtons save
     * without requesting again; a grant saves and logs as an enabled Set would.
     */
    private fun registerPermissionLauncher() {
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (!isGranted) {

                    if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        SharedPreferencesUtil.setNotificationDialogShown(requireContext(), true)
                        showNotificationDialog()
                    } else {
                        SharedPreferencesUtil.setNotificationDialogShown(requireContext(), true)
                        showNotificationDialog()
                    }
                } else {
                    saveDefaultCategories()
                    logKeywordEnable(requireContext())
                }
            }
    }


    /**
     * Both runnables post here, and removeCallbacksAndMessages(null) clears every pending post on
     * this handler, the other runnable's as well.
     */
    private val handler = Handler(android.os.Looper.getMainLooper()) // Main thread handler

    /**
     * Polls every 500 ms until the accessibility service is on or the fragment is detached.
     */
    private val accessibilityCheckRunnable = object : Runnable {
        override fun run() {
            // Check if the service is enabled
            if (context != null) {
                // context is read again here; the null check above covers it because everything
                // runs on the main thread.
                if (MyAccessibilityService.isAccessibilitySettingsOn(context as Context)) {
                    handler.removeCallbacksAndMessages(null) // Stop checking once enabled
                    // Set Limit Reminder Prompt to be enabled
                    SharedPreferencesUtil.setLimitRemindersEnabled(context as Context, true)
                    // Set data
                    val intent = Intent(context, MainActivity::class.java).apply {
                        // MainActivity reads "FEATURE_ROUTER"; REORDER_TO_FRONT brings an existing
                        // instance forward instead of stacking a new one.
                        putExtra("FEATURE_ROUTER", "VIDEO_LIMITER")  // Pass data to instance of activity
                        addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) // Bring an existing activity to the front
                    }
                    startActivity(intent)
                    startNotificationService("ACTION_START_SERVICE")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // On Android 13 and later the request goes through permissionLauncher,
                        // whose callback saves the default categories when granted.
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                } else {
                    // Re-posting itself is the only way the check repeats; it ends only on success
                    // or detachment.
                    handler.postDelayed(this, 500)
                }
            } else {
                handler.removeCallbacksAndMessages(null) // Stop checking once detached
            }
        }
    }

    /**
     * Started by the notification dialog's Done button right after the settings screen opens;
     * while notifications stay off it re-checks every 500 ms.
     */
    private val notificationCheckRunnable = object : Runnable {
        override fun run() {
            // Check if notifications are enabled
            if (context != null) {
                if (areNotificationsEnabled(context as Context)) {
                    handler.removeCallbacksAndMessages(null) // Stop checking once enabled
                    // Set Limit Reminder Prompt to be enabled
                    SharedPreferencesUtil.setLimitRemindersEnabled(context as Context, true)
                    // Set data
                    val intent = Intent(context, MainActivity::class.java).apply {
                        putExtra("FEATURE_ROUTER", "VIDEO_LIMITER")  // Pass data to instance of activity
                        addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) // Bring an existing activity to the front
                    }
                    startActivity(intent)
                    startNotificationService("ACTION_START_SERVICE")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                } else {
                    handler.postDelayed(this, 500)
                }
            } else {
                handler.removeCallbacksAndMessages(null) // Stop checking once detached
            }
        }
    }

    /**
     * startForegroundService requires API 26 or later; the action string tells the service what to
     * do, and the built intent is returned.
     */
    private fun startNotificationService(action: String) : Intent {
        val intent = Intent(requireContext(), ForegroundNotificationService::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.action = action
        }
        requireContext().startForegroundService(intent)
        return intent
    }

    /**
     * Reports the app-wide notification switch, as used by Set and by the polling runnable.
     */
    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    private fun showNotificationDialog() {
        val binding = TermsAndPolicyDialogBinding.inflate(layoutInflater)
        val dialog = Dialog(requireContext())
        dialog.setContentView(binding.root)
        dialog.setCancelable(true)

        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
        }

        binding.title.text = "Notification Permission"
        setClickableText(binding.tvDescription)

        // Opens this app's notification settings, then starts polling, so returning with
        // notifications on brings MainActivity forward.
        binding.btnDone.setOnClickListener {
            val settingsIntent = Intent()
            settingsIntent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            startActivity(settingsIntent)
            notificationCheckRunnable.run()
            dialog.dismiss()
        }
        binding.notNow.setOnClickListener {
            // The title records which step the dialog is on: the first "not now" swaps in the
            // warning, and a second tap, seeing that title, dismisses.
            if(binding.title.text == getString(R.string.are_you_sure_title)) {
                dialog.dismiss()
            } else {
                binding.title.text = getString(R.string.are_you_sure_title)
                binding.tvDescription.text = "If you do not grant this, you may experience interruptions :("
            }
        }
        dialog.show()
    }

    private fun setClickableText(textView: TextView){
        // LinkMovementMethod makes any clickable spans in the text respond to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText("This allows Digitox to continuously block websites in the background.", TextView.BufferType.SPANNABLE)
    }

    /**
     * Shows the stored category names, not the localized titles the dialog writes; for example, if
     * only "Politics" is selected the text is "Politics", and with none selected it is the
     * placeholder.
     */
    private fun updateSelectedCountText(view: View) = lifecycleScope.launch {
        val service = Artemis.getInstance(requireContext()).service
        val categories = service.getAllCategoriesSync()
        val selectionText = view.findViewById<TextView>(R.id.textViewNumberPicker)

        selectionText?.let {
            if(categories.any { it.selected }){
                it.text = categories.filter { it.selected }.joinToString(separator = ", ") { it.category }
            } else{
                it.text = context?.getString(R.string.tap_to_select_categories)
            }
        }
    }

    /**
     * categoryKeys and the items are built from the same list in the same order, which the close
     * button's index lookup relies on.
     */
    private fun populateCategoryList(dialog: Dialog) = lifecycleScope.launch {
        val service = Artemis.getInstance(requireContext()).service
        val categories = service.getAllCategoriesSync()
        categoryKeys = categories.map { it.category }
        val items = categories
            .map { category ->
                CategoryToBlockItem(
                    getCategoryTitle(category.category), // Convert name to UI-friendly format
                    getCategoryDescription(category.category),
                    category.selected
                )
            }
            .toMutableList()

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // setItems replaces the adapter's contents, so each opening starts from the stored
        // selection, not from the last dialog.
        adapter.setItems(items)
    }

    /**
     * Updates run one after another inside a single coroutine; the returned Job is not awaited by
     * any caller shown, so callers continue before the writes finish.
     */
    private fun saveCategories(categories: List<CategoryToBlock>) = lifecycleScope.launch {
        val service = Artemis.getInstance(requireContext()).service
        categories.forEach { service.updateCategoryToBlock(it) }
    }

    /**
     * Rewrites each stored category with initialized = true, carrying over only category, selected
     * and subHeader; fields not named here take the constructor's defaults, unlike the copy used
     * by Remove.
     */
    private fun saveDefaultCategories() = lifecycleScope.launch {
        val service = Artemis.getInstance(requireContext()).service
        val allCategories = service.getAllCategoriesSync()
        val defaultCategories = allCategories.map { category ->
            CategoryToBlock(
                category = category.category,
                selected = category.selected,
                subHeader = category.subHeader,
                initialized = true
            )
        }
        // Starts a second coroutine; this one ends once the read and mapping are done.
        saveCategories(defaultCategories)
    }

    /**
     * Only the two known stored names get a title; any other name, or a missing context, gives "".
     */
    private fun getCategoryTitle(category: String): String {
        return when (category) {
            "Adult Content" -> context?.getString(R.string.adult_content).orEmpty()
            "Politics" -> context?.getString(R.string.politics).orEmpty()
            else -> ""
        }
    }

    /**
     * Same keys as getCategoryTitle, returning the description shown under each title.
     */
    private fun getCategoryDescription(category: String): String {
        return when (category) {
            "Adult Content" -> context?.getString(R.string.pornography_adult_themes_thirst_traps).orEmpty()
            "Politics" -> context?.getString(R.string.contentious_current_topics_misinformation_harmful_news).orEmpty()
            else -> ""
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val type = arguments?.getString("type")
        // Example: "VIDEO_LIMITER" builds the video limiter; a null type becomes the string "null"
        // through toString and builds the keyword limiter.
        if (type == "VIDEO_LIMITER") buildVideoLimiter(view) else buildKeywordLimiter(view, type.toString())
    }

    /** The video limiter: a spinner of the limiters, the selected one's stats, Set and Remove to switch it on and off. */
    private fun buildVideoLimiter(view: View) {
        spinner = view.findViewById(R.id.spinner)
        // The spinner lists the three PlatformViolations values in this order, each wrapped in a
        // DropdownItem.
        spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item,
            listOf(PlatformViolations.youtube, PlatformViolations.reels, PlatformViolations.tiktok).map { DropdownItem(it) })
        view.findViewById<TextView>(R.id.title).text = getString(R.string.video_limiter)
        features?.setupSpinnerListener(spinner, view)
        features?.subscribeVideoLimiter(lifecycleScope, view)
        view.findViewById<View>(R.id.btn_set).setOnClickListener {
            setSelectedLimiterEnabled(true)
            logVideoLimiterEnable(requireContext())
        }
        view.findViewById<View>(R.id.btn_remove).setOnClickListener { setSelectedLimiterEnabled(false) }
    }

    /**
     * Stops at once if features is null; otherwise first throws NoSuchElementException when no
     * stored limiter's name equals the current selection.
     */
    private fun setSelectedLimiterEnabled(enabled: Boolean) = lifecycleScope.launch {
        val features = features ?: return@launch
        val limiter = features.getVideoLimits().first { it.name == features.getCurrentlySelected() }.copy(enabled = enabled)
        // The in-memory selection is updated before the insert, so Features sees the new enabled
        // flag even before the write completes.
        features.currentlySelectedItem = limiter
        Artemis.getInstance(requireContext()).service.insertVideoLimiter(limiter)
    }


        /**
         * The polling runnables stop on their own once context is null, because each run then
         * removes all of the handler's callbacks.
         */
        override fun onDestroy() {
            super.onDestroy()
        }

        override fun onResume() {
            super.onResume()
            println("")
        }

        override fun onPause() {
            super.onPause()
        }
    }
