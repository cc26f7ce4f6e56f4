/*
 * Builds the limits screen from every stored limit, read off the main thread into a map keyed by
 * package. The map feeds the total's row and one row per category (NONE left out) and per
 * installed app, with the apps sorted. The total's row is bound by hand with a holder the adapter
 * creates, outside the adapter's list. A row tap opens a DurationPicker whose type string follows
 * from the row. Setting or removing a limit writes through the view model, then updates the row's
 * item in place and rebinds it.
 */
package phosphorus.appusage.limits.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import phosphorus.appusage.R
import phosphorus.appusage.appdetail.AppCategory
import phosphorus.appusage.databinding.AdapterEditLimitBinding
import phosphorus.appusage.limits.DurationPicker
import phosphorus.appusage.model.AppLimit
import phosphorus.appusage.stats.StatisticsListViewModel
import phosphorus.appusage.storage.AppDatabase
import phosphorus.appusage.utils.StatUtils

/**
 * The limits tab: the total daily limit above the list of the categories, then the installed apps,
 * each with its limit; a tap opens the DurationPicker, whose result is stored through the
 * statistics view model.
 */
class EditLimitFragment : Fragment(), EditLimitAdapter.Listener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: StatisticsListViewModel
    private lateinit var totalRow: EditLimitAdapter.AppHolder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to this fragment rather than the activity, so it lives as long as the fragment
        // does.
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(requireActivity().application))
            .get(StatisticsListViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_edit_limits, container, false)
        recyclerView = root.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Tied to the view's lifecycle, so the rows are not built if the view is destroyed before
        // loading ends.
        viewLifecycleOwner.lifecycleScope.launch {
            val context = requireContext()
            val (total, items) = withContext(Dispatchers.IO) {
                // packageName is the limit's primary key, so each package appears at most once. A
                // row with no stored limit gets null here, which onItemClick treats as needing a
                // new limit.
                val limits = AppDatabase.get(context).appDao().allAppLimitsSync.associate { it.packageName to it.limit }
                // The !! asserts that getAppName returns a name for "total".
                EditLimitItem(StatUtils.getAppName(TOTAL, context)!!, TOTAL, limits[TOTAL]) to loadItems(limits)
            }
            val adapter = EditLimitAdapter(items, this@EditLimitFragment)
            recyclerView.adapter = adapter
            // The total's row stands above the list and is bound as the list binds its rows.
            totalRow = adapter.AppHolder(AdapterEditLimitBinding.bind(root.findViewById(R.id.total)))
            totalRow.performBind(total)
        }
        return root
    }

    private fun loadItems(limits: Map<String, Long>): MutableList<EditLimitItem> {
        val context = requireContext()
        // Categories keep the enum's declared order and come before the apps. Each one uses its
        // enum name as the key, which is how a category limit is stored.
        val categories = AppCategory.values().filter { it != AppCategory.NONE }.map {
            EditLimitItem(it.readableName, it.name, limits[it.name])
        }
        val apps = StatUtils.getInstalledApps(context.packageManager).map {
            // An app with no readable name shows its package. The ApplicationInfo passed last is
            // what marks the row as an app rather than a category in onItemClick.
            EditLimitItem(StatUtils.getAppName(it.packageName, context) ?: it.packageName, it.packageName, limits[it.packageName], it)
        }.sorted()
        return (categories + apps).toMutableList()
    }

    override fun onItemClick(item: EditLimitItem, pos: Int) {
        val isTotal = item.packageName == TOTAL
        // A row is a category when it has no ApplicationInfo and is not the total, as loadItems
        // builds it.
        val isCategory = item.applicationInfo == null && !isTotal
        // The total's type and package are the picker's defaults, "TOTAL" and "total".
        val type = if (isTotal) "TOTAL" else if (isCategory) "CATEGORY" else if (item.limit != null) "APP_LIMIT" else "NEW_APP_LIMIT"
        // A row with no limit opens the picker at 0.
        val picker = DurationPicker.newInstance(item.limit ?: 0, item.name, type, item.packageName)
        picker.setActionListener(object : DurationPicker.ActionListener {
            override fun onSet(hour: Int, min: Int, enabled: Boolean) {
                // For example, 1 h 30 min gives 3600000 + 1800000 = 5400000 ms.
                val limit = TimeUnit.HOURS.toMillis(hour.toLong()) + TimeUnit.MINUTES.toMillis(min.toLong())
                viewModel.setLimit(AppLimit(item.packageName, limit, enabled, isCategory))
                // Posted, so the change and rebind run on the main thread. The item is changed in
                // place, so the adapter's list holds the new value without a reload.
                recyclerView.post { item.limit = limit; refresh(item, pos) }
            }

            override fun onRemove() {
                viewModel.removeLimit(item.packageName)
                recyclerView.post { item.limit = null; refresh(item, pos) }
            }
        })
        picker.show(parentFragmentManager, "DurationPicker")
    }

    private fun refresh(item: EditLimitItem, pos: Int) {
        // The total is not in the adapter, so its own holder is rebound. pos is the adapter
        // position captured at the tap.
        if (item.packageName == TOTAL) totalRow.performBind(item) else recyclerView.adapter?.notifyItemChanged(pos)
    }

    companion object {
        private const val TOTAL = "total"

        @JvmStatic
        fun newInstance() = EditLimitFragment()
    }
}
