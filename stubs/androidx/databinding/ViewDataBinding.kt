// Stand-in for androidx.databinding's ViewDataBinding (the data-binding runtime, not served): the base of the
// bindings of <layout> files, holding their root view.
package androidx.databinding

import android.view.View

abstract class ViewDataBinding(private val rootView: View) {
    val root: View get() = rootView
}
