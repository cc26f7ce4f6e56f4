package phosphorus.appusage.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import phosphorus.appusage.R

/**
 * View binding of layout/adapter_statistics_total, written as the generator writes it.
 */
class AdapterStatisticsTotalBinding private constructor(
    val root: LinearLayout,
    val totalTime: TextView,
    val average: TextView,
    val unlocksNotifications: TextView,
    val chart: BarChart,
    val adSlot: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AdapterStatisticsTotalBinding {
            val root = inflater.inflate(R.layout.adapter_statistics_total, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): AdapterStatisticsTotalBinding = AdapterStatisticsTotalBinding(
            root as LinearLayout,
            root.findViewById(R.id.total_time),
            root.findViewById(R.id.average),
            root.findViewById(R.id.unlocks_notifications),
            root.findViewById(R.id.chart),
            root.findViewById(R.id.ad_slot)
        )
    }
}
