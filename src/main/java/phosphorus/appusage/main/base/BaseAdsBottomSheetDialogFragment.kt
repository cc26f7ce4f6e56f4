package phosphorus.appusage.main.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import phosphorus.appusage.main.BillingViewModel

/**
 * A bottom sheet that shows ads unless the user is premium, as the activity's BillingViewModel tells.
 */
abstract class BaseAdsBottomSheetDialogFragment : BottomSheetDialogFragment() {
    abstract fun enableAds(enable: Boolean)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewModelProvider(requireActivity())[BillingViewModel::class.java].loadPremiumState()
            .observe(viewLifecycleOwner) { premium -> enableAds(!premium) }
    }
}
