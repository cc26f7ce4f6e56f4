// Stand-in for androidx.databinding's DataBindingUtil (the data-binding runtime, not served). As the generated
// mapper does, it finds the binding of a layout by the layout's name: layout/activity_main is bound by
// <package>.databinding.ActivityMainBinding, through its static bind(View).
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return bind(content.getChildAt(content.childCount - 1), layoutId)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : ViewDataBinding> bind(root: View, layoutId: Int): T {
        val resources = root.resources
        val name = resources.getResourceEntryName(layoutId).split('_')
            .joinToString("") { part -> part.replaceFirstChar { it.uppercase() } } + "Binding"
        val type = Class.forName(resources.getResourcePackageName(layoutId) + ".databinding." + name)
        return type.getMethod("bind", View::class.java).invoke(null, root) as T
    }
}
