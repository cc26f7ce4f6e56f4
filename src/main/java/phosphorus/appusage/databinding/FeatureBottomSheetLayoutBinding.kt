package phosphorus.appusage.databinding

import android.view.View
import android.widget.LinearLayout

/**
 * View binding of layout/feature_bottom_sheet_layout, written as the generator writes it; its views are looked up by id.
 */
class FeatureBottomSheetLayoutBinding private constructor(val root: LinearLayout) {
    companion object {
        @JvmStatic
        fun bind(root: View): FeatureBottomSheetLayoutBinding = FeatureBottomSheetLayoutBinding(root as LinearLayout)
    }
}
