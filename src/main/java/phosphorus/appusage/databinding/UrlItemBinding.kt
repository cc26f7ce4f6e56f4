/*
 * Wraps a url_item view in a binding whose root is itself the TextView, together with its url
 * view. Both inflate overloads end in bind, so every binding is built there.
 */
package phosphorus.appusage.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import phosphorus.appusage.R

/**
 * View binding of layout/url_item, written as the generator writes it.
 */
class UrlItemBinding private constructor(val root: TextView, val url: TextView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): UrlItemBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): UrlItemBinding {
            // Inflating with attachToParent false and adding the view afterwards keeps the
            // returned view the inflated one rather than the parent. That matters because bind
            // casts it to TextView.
            val root = inflater.inflate(R.layout.url_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): UrlItemBinding = UrlItemBinding(root as TextView, root.findViewById(R.id.url))
    }
}
