package phosphorus.appusage.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import phosphorus.appusage.R

/**
 * View binding of layout/fragment_statistics, written as the generator writes it.
 */
class FragmentStatisticsBinding private constructor(
    val root: LinearLayout,
    val spinner: Spinner,
    val dateNavigator: DateNavigatorBinding,
    val swiperefresh: SwipeRefreshLayout,
    val recyclerView: RecyclerView,
    val noRecord: NoRecordBinding
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentStatisticsBinding {
            val root = inflater.inflate(R.layout.fragment_statistics, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): FragmentStatisticsBinding = FragmentStatisticsBinding(
            root as LinearLayout,
            root.findViewById(R.id.spinner),
            DateNavigatorBinding.bind(root.findViewById(R.id.date_navigator)),
            root.findViewById(R.id.swiperefresh),
            root.findViewById(R.id.recycler_view),
            NoRecordBinding.bind(root.findViewById(R.id.no_record))
        )
    }
}
