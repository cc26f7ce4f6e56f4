/*
 * Shows app usage statistics for a date range as a list and routes taps to group, app or feature
 * screens. onCreateView sets up the binding, view model, spinner, buttons and observers. onResume
 * registers the fragment with MainActivity and, if usage access is granted, calls refreshUi.
 * refreshUi turns MainActivity's current date into a DateRange and hands it to loadStatistics,
 * which observes the view model's LiveData and drives the adapter and the refresh indicator. The
 * loading and usage fields carry the in-flight load between calls, and refreshUi needs
 * onCreateView to have run first because it dereferences binding.
 */
package phosphorus.appusage.stats

import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import kotlin.jvm.JvmStatic
import org.joda.time.LocalDate
import phosphorus.appusage.R
import phosphorus.appusage.databinding.FragmentStatisticsBinding
import phosphorus.appusage.databinding.TermsAndPolicyDialogBinding
import phosphorus.appusage.limits.FeatureBottomSheetFragment
import phosphorus.appusage.main.DatePickerInterface
import phosphorus.appusage.main.MainActivity
import phosphorus.appusage.main.TimeSpinnerAdapter
import phosphorus.appusage.main.base.BaseAdsFragment
import phosphorus.appusage.model.Resource
import phosphorus.appusage.model.Status
import phosphorus.appusage.stats.adapter.StatsAdapter
import phosphorus.appusage.stats.adapter.StatsAdapterListener
import phosphorus.appusage.stats.timeRange.DateRange
import phosphorus.appusage.stats.timeRange.RangeType
import phosphorus.appusage.urlrestriction.ForegroundNotificationService
import phosphorus.appusage.utils.LocalDateUtils
import phosphorus.appusage.utils.MyAccessibilityService
import timber.log.Timber

class StatisticsFragment : BaseAdsFragment(), StatsAdapterListener,
    DatePickerInterface {
    /**
     * Set in onCreateView; every later access uses !!, so methods that touch it need the view to
     * have been created.
     */
    private var binding: FragmentStatisticsBinding? = null
    private var viewModel: StatisticsListViewModel? = null
    /**
     * True from the start of loadStatistics until a SUCCESS or ERROR resource arrives.
     */
    private var loading = false
    /**
     * The LiveData being observed, kept so a later loadStatistics call can detach its observer.
     */
    private var usage: LiveData<Resource<StatisticListData>>? = null
    /**
     * Set to true on every feature click, before the accessibility check, so it is true whether
     * the sheet or the dialog opens.
     */
    var sheetOpen = false
    /**
     * Built with the fragment rather than the view, so the same adapter instance is reattached if
     * the view is recreated.
     */
    private val statsAdapter: StatsAdapter = StatsAdapter( this@StatisticsFragment)
    /**
     * Used only by accessibilityPoller; removeCallbacksAndMessages(null) drops every pending post
     * on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Done opens the system accessibility settings and starts polling, and Not now only dismisses
     * the dialog.
     */
    private fun showAccessibilityDialog() {
        val dialogBinding = TermsAndPolicyDialogBinding.inflate(layoutInflater)
        val dialog = Dialog(requireContext()).apply {
            setContentView(dialogBinding.root)
            setCancelable(true)
            // A transparent window background lets the dialog layout's own background show without
            // the default window frame.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        val tvDescription = dialogBinding.tvDescription
        setupAccessibilityText(tvDescription)
        dialogBinding.btnDone.setOnClickListener {
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            dialog.dismiss()
            // The first check runs at once on the click, and later checks are posted every 500 ms
            // while the service stays off.
            accessibilityPoller.run()
        }
        dialogBinding.notNow.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    // Polls every 500 ms until the accessibility service is enabled, then opens the video limiter.
    private val accessibilityPoller = object : Runnable {
        override fun run() {
            // Once the fragment is detached, polling stops here, because requireContext in the
            // next branch would throw.
            if (context == null) {
                handler.removeCallbacksAndMessages(null)
            }
            else if (MyAccessibilityService.isAccessibilitySettingsOn(requireContext())) {
                handler.removeCallbacksAndMessages(null)
                val intent = Intent(context, MainActivity::class.java).apply {
                    putExtra("FEATURE_ROUTER", "VIDEO_LIMITER")
                    // CLEAR_TASK with NEW_TASK discards the existing task, so MainActivity starts
                    // fresh and reads the FEATURE_ROUTER extra.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
                startServiceWithAction("ACTION_START_SERVICE")
            } else {
                handler.postDelayed(this, 500)
            }
        }
    }

    /**
     * Only MODE_ALLOWED counts as granted, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
     * return false and skip loading in onResume.
     */
    private fun isUsageAccessGranted(): Boolean {
        val appOpsManager = requireContext().getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOpsManager.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(),
            requireContext().packageName
        )
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * Each call observes a fresh LiveData from getUsage. While one load is in flight, a further call
     * removes its observer and loads the new range, so overlapping refreshes do not stack observers.
     */
    private fun loadStatistics(range: DateRange) {
        Timber.d("loadStatistics is called")
        // Returns without loading when onCreateView has not yet created the view model.
        if (viewModel == null) return
        if(loading) usage?.removeObservers(viewLifecycleOwner)
        Timber.d("loadStatistics is loading")
        loading = true
        binding!!.swiperefresh.isRefreshing = true
        binding!!.noRecord.root.visibility = View.GONE
        // The LiveData is stored before observing, so a call that arrives while this load is still
        // running can remove this observer.
        viewModel!!.getUsage(range).also { usage = it }.observe(
            viewLifecycleOwner
        ) { listResource: Resource<StatisticListData>? ->
            if (listResource != null) {
                if (listResource.status == Status.SUCCESS) {
                    statsAdapter.setData(requireContext(), listResource.data)
                    binding!!.recyclerView.animate().alpha(1f).translationY(0f).start()
                } else {
                    // Any status other than SUCCESS hides the list at alpha 0 and 200 px lower, so
                    // the next success fades it in and slides it up 200 px.
                    binding!!.recyclerView.alpha = 0f
                    binding!!.recyclerView.translationY = 200f
                }
                // Loading is cleared only on a non-LOADING status.
                if (listResource.status != Status.LOADING) {
                    binding!!.swiperefresh.isRefreshing = false
                    loading = false
                }
                if (listResource.status == Status.ERROR) {
                    binding!!.noRecord.root.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Reads the date from MainActivity rather than a parameter, so every caller loads the same
     * date and range that the activity holds.
     */
    private fun refreshUi() {
        val currentDate = (requireActivity() as MainActivity).currentDate
        if (LocalDateUtils.isToday(
                currentDate
            )
        ) {
            // When the date is today, the forward button is disabled and dimmed to 0.2 alpha, so
            // the user cannot step into the future.
            binding!!.dateNavigator.forwardButton.isEnabled = false
            binding!!.dateNavigator.forwardButton.alpha = 0.2f
        } else {
            binding!!.dateNavigator.forwardButton.isEnabled = true
            binding!!.dateNavigator.forwardButton.alpha = 1f
        }
        val dateRange = (requireActivity() as MainActivity).timeRangeDecorator.getDateRange(
            currentDate
        )
        binding!!.dateNavigator.selectedDate.text = dateRange.text
        loadStatistics(dateRange)
    }
    private fun setupAccessibilityText(tv: TextView) {
        // LinkMovementMethod makes links in the spannable text respond to taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setText(getString(R.string.as_settings), TextView.BufferType.SPANNABLE)
    }



    /**
     * Does nothing if the fragment is detached, because context is null then, but still returns
     * the built intent.
     */
    private fun startServiceWithAction(action: String): Intent {
        val serviceIntent = Intent(context, ForegroundNotificationService::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.action = action
        }
        context?.startService(serviceIntent)
        return serviceIntent
    }

    /**
     * Unregistering before super.onPause means date changes reach this fragment only while it is
     * resumed.
     */
    override fun onPause() {
        (requireActivity() as MainActivity).removeDatePickerInterface(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as MainActivity).addDatePickerInterface(this)
        // Without usage access the list is not loaded, and whatever the view last showed stays.
        if(isUsageAccessGranted()) {
            refreshUi()
        }
    }

    override fun enableAds(adsActivated: Boolean) {
        statsAdapter.setAdsEnabled(adsActivated)
        // Always passes true, whatever the ads flag is.
        statsAdapter.setAppIsAlreadyInstalled(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentStatisticsBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider.AndroidViewModelFactory(
            requireActivity().application
        ).create(
            StatisticsListViewModel::class.java
        )
        val spinnerAdapter = TimeSpinnerAdapter(requireContext(),R.layout.spinner_item)
        binding!!.spinner.adapter = spinnerAdapter
        // The spinner position is the RangeType ordinal, so adapter items must follow that enum's
        // order. Passing false skips the selection animation.
        binding!!.spinner.setSelection((requireActivity() as MainActivity).selectedRangeType.ordinal,false)
        // Selection changes go to MainActivity's listener rather than being handled here.
        binding!!.spinner.onItemSelectedListener = (requireActivity() as MainActivity).spinnerListener
        val linearLayoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.layoutManager = linearLayoutManager
        binding!!.dateNavigator.dateBackButton.setOnClickListener { (requireActivity() as MainActivity).onDateBack() }
        binding!!.dateNavigator.forwardButton.setOnClickListener { (requireActivity() as MainActivity).onDateForward() }
        binding!!.recyclerView.adapter = statsAdapter
        // A pull to refresh reloads the same range that refreshUi derives from the activity's
        // current date.
        binding!!.swiperefresh.setOnRefreshListener {
            Timber.d("on refresh %s",savedInstanceState)
            refreshUi()
        }
        // Category and whitelist changes each trigger a reload. A reload that arrives while one is
        // running replaces it.
        viewModel!!.getAllPackageCategories().observe(
            viewLifecycleOwner
        ) {
            Timber.d("allpackages %s",savedInstanceState)
            refreshUi()
        }
        viewModel!!.getAllWhitelistApps().observe(
            viewLifecycleOwner
        ) {
            Timber.d("getAllWhitelistApps %s",savedInstanceState)
            refreshUi()
        }
        return binding!!.root
    }

    override fun onGroupClicked(group: UsageStatsGroup) {
        (requireActivity() as MainActivity).startGroupDetail(group.appCategory.name)
    }

    /**
     * The bottom sheet opens only when the accessibility service is on; otherwise the dialog leads
     * the user to enable it.
     */
    override fun onFeatureClicked(group: UsageStatsGroup) {
        sheetOpen = true
        if(MyAccessibilityService.isAccessibilitySettingsOn(requireContext())) {
            activity?.supportFragmentManager?.let {
                FeatureBottomSheetFragment.newInstance(group.appCategory.name).show(it, "Support")
            }
        } else {
            showAccessibilityDialog()
        }
    }

    override fun onItemClicked(usageStatsWrapper: UsageStatsWrapper) {
        (requireActivity() as MainActivity).startAppDetail(usageStatsWrapper)
    }

    /**
     * The currentDate argument is not read here, because refreshUi takes the date from
     * MainActivity.
     */
    override fun onSelectedTimeRangePosChanged(
        rangeType: RangeType,
        currentDate: LocalDate
    ) {
        binding!!.spinner.setSelection(rangeType.ordinal)
        refreshUi()
    }

    companion object {
        @JvmStatic
        fun newInstance(): StatisticsFragment {
            val fragment = StatisticsFragment()
            // Sets an empty arguments Bundle, since the fragment needs no arguments to start.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
