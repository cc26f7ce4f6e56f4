/*
 * Shows a category's readable name and time, and wires the row's two separate clicks.
 */
package phosphorus.appusage.stats.adapter

import androidx.recyclerview.widget.RecyclerView
import phosphorus.appusage.databinding.AdapterStatisticsGroupItemBinding
import phosphorus.appusage.stats.UsageStatsGroup
import phosphorus.appusage.utils.UnitUtils

/**
 * A category: its name, time and number of apps; its button opens the category's content limiter.
 */
class GroupViewHolder(private val binding: AdapterStatisticsGroupItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun performBind(group: UsageStatsGroup) {
        val context = binding.root.context
        binding.groupName.text = group.appCategory.readableName
        binding.groupTime.text = UnitUtils.formatDuration(group.totalTime, context, false)
        // The row and its feature button send different callbacks. Both read the listener at click
        // time and do nothing while it is null.
        binding.root.setOnClickListener { binding.listener?.onGroupClicked(group) }
        binding.feature.setOnClickListener { binding.listener?.onFeatureClicked(group) }
    }
}
