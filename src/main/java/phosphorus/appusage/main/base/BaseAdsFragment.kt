package phosphorus.appusage.main.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * A fragment that shows ads unless the user is premium. Until the purchase state is joined, no one is
 * premium, so ads are on.
 */
abstract class BaseAdsFragment : Fragment() {
    abstract fun enableAds(adsActivated: Boolean)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableAds(true)
    }
}
