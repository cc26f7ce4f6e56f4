package phosphorus.appusage.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import phosphorus.appusage.R

/**
 * View binding of layout/adapter_header, written as the generator writes it.
 */
class AdapterHeaderBinding private constructor(val root: TextView, val title: TextView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AdapterHeaderBinding {
            val root = inflater.inflate(R.layout.adapter_header, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): AdapterHeaderBinding = AdapterHeaderBinding(root as TextView, root as TextView)
    }
}
