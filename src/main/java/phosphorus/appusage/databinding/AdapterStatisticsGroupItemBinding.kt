package phosphorus.appusage.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import phosphorus.appusage.R
import phosphorus.appusage.stats.adapter.StatsAdapterListener

/**
 * Data binding of layout/adapter_statistics_group_item, with its variable listener, written as the generator writes it.
 */
class AdapterStatisticsGroupItemBinding private constructor(
    root: View,
    val groupName: TextView,
    val groupTime: TextView,
    val feature: Button
) : ViewDataBinding(root) {
    var listener: StatsAdapterListener? = null

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AdapterStatisticsGroupItemBinding {
            val root = inflater.inflate(R.layout.adapter_statistics_group_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): AdapterStatisticsGroupItemBinding = AdapterStatisticsGroupItemBinding(
            root,
            root.findViewById(R.id.group_name),
            root.findViewById(R.id.group_time),
            root.findViewById(R.id.feature)
        )
    }
}
