package phosphorus.appusage.databinding

import android.view.View
import android.widget.TextView

/**
 * View binding of layout/no_record, written as the generator writes it.
 */
class NoRecordBinding private constructor(val root: TextView) {
    companion object {
        @JvmStatic
        fun bind(root: View): NoRecordBinding = NoRecordBinding(root as TextView)
    }
}
