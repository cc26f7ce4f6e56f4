package phosphorus.appusage.main.base

import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet that shows ads unless the user is premium. Until the purchase state is joined, no one is
 * premium, so ads are on.
 */
abstract class BaseAdsBottomSheetDialogFragment : BottomSheetDialogFragment() {
    abstract fun enableAds(enable: Boolean)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableAds(true)
    }
}
