package phosphorus.appusage.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView
import phosphorus.appusage.R

/**
 * View binding of layout/fragment_duration_picker, written as the generator writes it.
 */
class FragmentDurationPickerBinding private constructor(
    val root: FrameLayout,
    val progress: ProgressBar,
    val rewardedContainer: FrameLayout,
    val mainContainer: LinearLayout,
    val title: TextView,
    val hour: NumberPicker,
    val min: NumberPicker,
    val roundInclude: RoundButtonBinding,
    val btnRemove: Button,
    val btnCancel: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentDurationPickerBinding {
            val root = inflater.inflate(R.layout.fragment_duration_picker, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): FragmentDurationPickerBinding = FragmentDurationPickerBinding(
            root as FrameLayout,
            root.findViewById(R.id.progress),
            root.findViewById(R.id.rewarded_container),
            root.findViewById(R.id.main_container),
            root.findViewById(R.id.title),
            root.findViewById(R.id.hour),
            root.findViewById(R.id.min),
            RoundButtonBinding.bind(root.findViewById(R.id.round_include)),
            root.findViewById(R.id.btn_remove),
            root.findViewById(R.id.btn_cancel)
        )
    }
}
