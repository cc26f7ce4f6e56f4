/*
 * Feeds a RecyclerView with the statistics list: a total row at position 0, then the groups, then
 * the apps, then an optional install-app footer. setData stores the data and recomputes the
 * largest foreground time, which is used to scale the app rows. setAdsEnabled and
 * setAppIsAlreadyInstalled decide the total row's ads state and whether the footer is counted.
 * Item count, view type and binding all derive positions from the same group and app list sizes,
 * so they must stay in step.
 */
package phosphorus.appusage.stats.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import phosphorus.appusage.databinding.AdapterStatisticsGroupItemBinding
import phosphorus.appusage.databinding.AdapterStatisticsInstallAppAdsBinding
import phosphorus.appusage.databinding.AdapterStatisticsListItemBinding
import phosphorus.appusage.databinding.AdapterStatisticsTotalBinding
import phosphorus.appusage.stats.StatisticListData

class StatsAdapter(private val listener: StatsAdapterListener?):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    private var statisticData: StatisticListData? = null
    private var maxForegroundTime = 0
    private var adsEnabled = false
    private var footerHidden = true


    /**
     * Starts from 0, so null or empty data leaves 0; the maximum is stored as an Int for the app
     * rows.
     */
    private fun computeMaxForegroundTime() {
        maxForegroundTime = 0
        val wrappers = statisticData?.usageStatsWrapperList
        wrappers?.forEach { wrapper ->
            if (wrapper.totalForegroundTime > maxForegroundTime) {
                maxForegroundTime = wrapper.totalForegroundTime.toInt()
            }
        }
    }


    override fun getItemCount(): Int {
        val footerCount = if (footerHidden) 0 else 1
        var appsAndGroupsSize = statisticData?.usageStatsWrapperList?.size ?: 0
        appsAndGroupsSize += statisticData?.usageStatsGroupList?.size ?: 0

        // The total row is added only when there is at least one group or app. For example, 2
        // groups, 3 apps and a shown footer give 2 + 3 + 1 + 1 = 7.
        return if (appsAndGroupsSize != 0) footerCount + appsAndGroupsSize + 1 else 0
    }

    // View types: 0 app, 1 group, 2 total, 3 ads footer, 4 feature
    override fun getItemViewType(position: Int): Int {
        val groupsSize = statisticData?.usageStatsGroupList?.size ?: 0

        return when {
            position == 0 -> 2
            groupsSize > 0 && position < groupsSize + 1 -> 1
            // This is checked after the group range, so the footer takes the last position.
            footerHidden.not() && position == itemCount - 1 -> 3
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        statisticData?.also { data ->
            when (holder) {
                is TotalUsageViewHolder ->{
                    holder.performBind(data,adsEnabled)
                }
                is GroupViewHolder ->{
                    val item = data.usageStatsGroupList[position -1]
                    holder.performBind(item)
                }
                is AppViewHolder -> {
                    // Groups occupy positions 1 to groupsSize, so with 2 groups, position 3 maps
                    // to app index 0.
                    val item =
                        data.usageStatsWrapperList[position - data.usageStatsGroupList.size -1]
                    holder.performBind(item, maxForegroundTime)
                }
                 is AdsViewHolder ->{

                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            0 -> {
                val appUsageBinding = AdapterStatisticsListItemBinding.inflate(inflater, parent, false)
                appUsageBinding.listener = listener
                holder = AppViewHolder(appUsageBinding)
            }
            1 -> {
                val binding = AdapterStatisticsGroupItemBinding.inflate(inflater, parent, false)
                binding.listener = listener

                holder = GroupViewHolder(binding)
            }
            3 -> {
                val binding = AdapterStatisticsInstallAppAdsBinding.inflate(inflater, parent, false)
                holder = AdsViewHolder(binding)
            }
            4 -> {
                val featureBinding = AdapterStatisticsGroupItemBinding.inflate(inflater, parent, false)
                holder = FeatureViewHolder(featureBinding)
            }
            else -> {
                val itemBinding = AdapterStatisticsTotalBinding.inflate(inflater, parent, false)
                holder = TotalUsageViewHolder(itemBinding)
            }
        }
        return holder
    }

    /**
     * The footer advertises installing an app, so it is hidden once that app is installed, and while ads are off.
     */
    fun setAppIsAlreadyInstalled(installed: Boolean) {
        // adsEnabled is read only here, so setAdsEnabled must be called first for the footer to
        // appear.
        footerHidden = installed || !adsEnabled
        notifyDataSetChanged()
    }

    fun setAdsEnabled(enable: Boolean) {
        adsEnabled = enable
        // Rebinds only the total row; the footer and item count stay as they were until
        // setAppIsAlreadyInstalled runs.
        notifyItemChanged(0)
    }

    fun setData(context: Context, data: StatisticListData?) {

        statisticData = data
        computeMaxForegroundTime()
        // A full refresh is needed, since the item count and every position can change with new
        // data.
        notifyDataSetChanged()

    }


}
