package phosphorus.appusage.databinding

import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import phosphorus.appusage.R

/**
 * View binding of layout/layout_permission, the permission row that activity_welcome includes twice.
 */
class LayoutPermissionBinding private constructor(
    val root: RelativeLayout,
    val firstPermission: View,
    val checkbox: CheckBox,
    val title: TextView,
    val description: TextView
) {
    companion object {
        @JvmStatic
        fun bind(root: View): LayoutPermissionBinding = LayoutPermissionBinding(
            root as RelativeLayout,
            root.findViewById(R.id.first_permission),
            root.findViewById(R.id.checkbox),
            root.findViewById(R.id.title),
            root.findViewById(R.id.description)
        )
    }
}
