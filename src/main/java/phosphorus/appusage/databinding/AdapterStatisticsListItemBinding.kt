package phosphorus.appusage.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import phosphorus.appusage.R
import phosphorus.appusage.stats.adapter.StatsAdapterListener

/**
 * Data binding of layout/adapter_statistics_list_item, with its variable listener, written as the generator writes it.
 */
class AdapterStatisticsListItemBinding private constructor(
    root: View,
    val icon: ImageView,
    val appName: TextView,
    val usageBar: ProgressBar,
    val details: TextView,
    val whitelisted: TextView,
    val usageTime: TextView
) : ViewDataBinding(root) {
    var listener: StatsAdapterListener? = null

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AdapterStatisticsListItemBinding {
            val root = inflater.inflate(R.layout.adapter_statistics_list_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): AdapterStatisticsListItemBinding = AdapterStatisticsListItemBinding(
            root,
            root.findViewById(R.id.icon),
            root.findViewById(R.id.app_name),
            root.findViewById(R.id.usage_bar),
            root.findViewById(R.id.details),
            root.findViewById(R.id.whitelisted),
            root.findViewById(R.id.usage_time)
        )
    }
}
