package phosphorus.appusage.databinding

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.databinding.ViewDataBinding
import phosphorus.appusage.R

/**
 * Data binding of layout/activity_welcome (no variables), written as the generator writes it.
 */
class ActivityWelcomeBinding private constructor(
    root: View,
    val getStarted: AppCompatButton,
    val first: LayoutPermissionBinding,
    val second: LayoutPermissionBinding,
    val gifImageView: ImageView,
    val checkboxText: TextView,
    val checkBox: CheckBox,
    val linearLayout2: LinearLayout
) : ViewDataBinding(root) {
    companion object {
        @JvmStatic
        fun bind(root: View): ActivityWelcomeBinding = ActivityWelcomeBinding(
            root,
            root.findViewById(R.id.get_started),
            LayoutPermissionBinding.bind(root.findViewById(R.id.first)),
            LayoutPermissionBinding.bind(root.findViewById(R.id.second)),
            root.findViewById(R.id.gif_image_view),
            root.findViewById(R.id.checkbox_text),
            root.findViewById(R.id.check_box),
            root.findViewById(R.id.linear_layout2)
        )
    }
}
