package phosphorus.appusage.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import phosphorus.appusage.R

/**
 * View binding of layout/date_navigator, written as the generator writes it.
 */
class DateNavigatorBinding private constructor(
    val root: LinearLayout,
    val dateBackButton: Button,
    val selectedDate: TextView,
    val forwardButton: Button
) {
    companion object {
        @JvmStatic
        fun bind(root: View): DateNavigatorBinding = DateNavigatorBinding(
            root as LinearLayout,
            root.findViewById(R.id.date_back_button),
            root.findViewById(R.id.selected_date),
            root.findViewById(R.id.forward_button)
        )
    }
}
