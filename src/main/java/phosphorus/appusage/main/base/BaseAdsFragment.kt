package phosphorus.appusage.main.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import phosphorus.appusage.main.BillingViewModel

/**
 * A fragment that shows ads unless the user is premium, as the activity's BillingViewModel tells.
 */
abstract class BaseAdsFragment : Fragment() {
    abstract fun enableAds(adsActivated: Boolean)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewModelProvider(requireActivity())[BillingViewModel::class.java].loadPremiumState()
            .observe(viewLifecycleOwner) { premium -> enableAds(!premium) }
    }
}
