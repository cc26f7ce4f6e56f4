package phosphorus.appusage.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import phosphorus.appusage.R

/**
 * View binding of layout/fragment_support_us, written as the generator writes it.
 */
class FragmentSupportUsBinding private constructor(
    val root: LinearLayout,
    val ratingContainer: LinearLayout,
    val ratingYes: Button,
    val ratingNo: Button,
    val reportShareContainer: LinearLayout,
    val report: Button,
    val share: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSupportUsBinding {
            val root = inflater.inflate(R.layout.fragment_support_us, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): FragmentSupportUsBinding = FragmentSupportUsBinding(
            root as LinearLayout,
            root.findViewById(R.id.rating_container),
            root.findViewById(R.id.rating_yes),
            root.findViewById(R.id.rating_no),
            root.findViewById(R.id.report_share_container),
            root.findViewById(R.id.report),
            root.findViewById(R.id.share)
        )
    }
}
