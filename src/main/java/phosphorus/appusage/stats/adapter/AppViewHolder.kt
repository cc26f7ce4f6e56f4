/*
 * Fills one statistics row from a UsageStatsWrapper and routes the row's click to the binding's
 * listener.
 */
package phosphorus.appusage.stats.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import phosphorus.appusage.R
import phosphorus.appusage.databinding.AdapterStatisticsListItemBinding
import phosphorus.appusage.stats.UsageStatsWrapper
import phosphorus.appusage.utils.UnitUtils
import phosphorus.appusage.utils.icon.GlideApp

/**
 * An app: its icon, name and time, a bar of its time against the longest app's, and its notifications and sessions.
 */
class AppViewHolder(private val binding: AdapterStatisticsListItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun performBind(item: UsageStatsWrapper, maxForegroundTime: Int) {
        val context = binding.root.context
        GlideApp.with(context).load(item.packageName).into(binding.icon)
        binding.appName.text = item.appName
        binding.usageTime.text = UnitUtils.formatDuration(item.totalForegroundTime, context, false)
        // The caller passes the largest time, so the bar shows this app's share; for example, 30
        // min against a 60 min maximum fills half.
        binding.usageBar.max = maxForegroundTime
        binding.usageBar.progress = item.totalForegroundTime.toInt()
        binding.details.text = context.getString(R.string.notifications_sessions, item.notificationCount, item.sessionCount)
        binding.whitelisted.visibility = if (item.isWhiteListed) View.VISIBLE else View.GONE
        // The listener is read at click time, so one set on the binding later still takes effect.
        // While it is null, a click does nothing.
        binding.root.setOnClickListener { binding.listener?.onItemClicked(item) }
    }
}
