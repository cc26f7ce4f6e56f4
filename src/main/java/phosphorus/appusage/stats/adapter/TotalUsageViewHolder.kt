package phosphorus.appusage.stats.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.data.BarData
import phosphorus.appusage.R
import phosphorus.appusage.databinding.AdapterStatisticsTotalBinding
import phosphorus.appusage.stats.StatisticListData
import phosphorus.appusage.utils.UnitUtils

/**
 * The header: total time, the average per hour or day (hidden when there is none), unlocks and
 * notifications, the bars of the time over the range, and the ad slot while ads are on.
 */
class TotalUsageViewHolder(private val binding: AdapterStatisticsTotalBinding) : RecyclerView.ViewHolder(binding.root) {

    fun performBind(data: StatisticListData, adsEnabled: Boolean) {
        val context = binding.root.context
        binding.totalTime.text = UnitUtils.formatDuration(data.totalDuration, context, false)
        binding.average.visibility = if (data.averageUsage == -1L) View.GONE else View.VISIBLE
        binding.average.text = context.getString(R.string.average_usage, UnitUtils.formatDuration(data.averageUsage, context, false))
        binding.unlocksNotifications.text = context.getString(R.string.unlocks_notifications, data.totalUnlocks, data.totalNotificationCount)
        binding.chart.data = BarData(data.barDataSet)
        binding.chart.invalidate()
        binding.adSlot.visibility = if (adsEnabled) View.VISIBLE else View.GONE
    }
}
