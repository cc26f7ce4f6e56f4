package phosphorus.appusage.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import phosphorus.appusage.R

/**
 * View binding of layout/adapter_edit_limit, written as the generator writes it.
 */
class AdapterEditLimitBinding private constructor(
    val root: LinearLayout,
    val icon: ImageView,
    val title: TextView,
    val limit: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AdapterEditLimitBinding {
            val root = inflater.inflate(R.layout.adapter_edit_limit, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): AdapterEditLimitBinding = AdapterEditLimitBinding(
            root as LinearLayout,
            root.findViewById(R.id.icon),
            root.findViewById(R.id.title),
            root.findViewById(R.id.limit)
        )
    }
}
