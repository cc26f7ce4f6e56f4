package phosphorus.appusage.databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.databinding.ViewDataBinding
import phosphorus.appusage.R

/**
 * Data binding of layout/activity_permission_accept (no variables), written as the generator writes it.
 */
class ActivityPermissionAcceptBinding private constructor(
    root: View,
    val enableAs: AppCompatButton,
    val skipAs: TextView
) : ViewDataBinding(root) {
    companion object {
        @JvmStatic
        fun bind(root: View): ActivityPermissionAcceptBinding = ActivityPermissionAcceptBinding(
            root,
            root.findViewById(R.id.enable_as),
            root.findViewById(R.id.skip_as)
        )
    }
}
