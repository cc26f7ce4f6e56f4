package phosphorus.appusage.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import phosphorus.appusage.R

/**
 * View binding of layout/round_button, written as the generator writes it.
 */
class RoundButtonBinding private constructor(
    val root: LinearLayout,
    val btnSet: FrameLayout,
    val btnIcon: ImageView,
    val btnText: TextView
) {
    companion object {
        @JvmStatic
        fun bind(root: View): RoundButtonBinding = RoundButtonBinding(
            root as LinearLayout,
            root.findViewById(R.id.btn_set),
            root.findViewById(R.id.btn_icon),
            root.findViewById(R.id.btn_text)
        )
    }
}
