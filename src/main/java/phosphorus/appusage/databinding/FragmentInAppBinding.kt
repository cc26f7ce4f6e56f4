package phosphorus.appusage.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import phosphorus.appusage.R

/**
 * View binding of layout/fragment_in_app, written as the generator writes it.
 */
class FragmentInAppBinding private constructor(
    val root: ScrollView,
    val header1: LinearLayout,
    val arrowIcon1: ImageView,
    val recyclerView1: RecyclerView,
    val header2: LinearLayout,
    val arrowIcon2: ImageView,
    val recyclerView: RecyclerView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentInAppBinding {
            val root = inflater.inflate(R.layout.fragment_in_app, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): FragmentInAppBinding = FragmentInAppBinding(
            root as ScrollView,
            root.findViewById(R.id.header1),
            root.findViewById(R.id.arrow_icon1),
            root.findViewById(R.id.recycler_view1),
            root.findViewById(R.id.header2),
            root.findViewById(R.id.arrow_icon2),
            root.findViewById(R.id.recycler_view)
        )
    }
}
