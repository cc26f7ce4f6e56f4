package phosphorus.appusage.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import phosphorus.appusage.R

/**
 * View binding of layout/adapter_statistics_install_app_ads, written as the generator writes it.
 */
class AdapterStatisticsInstallAppAdsBinding private constructor(val root: TextView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AdapterStatisticsInstallAppAdsBinding {
            val root = inflater.inflate(R.layout.adapter_statistics_install_app_ads, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): AdapterStatisticsInstallAppAdsBinding = AdapterStatisticsInstallAppAdsBinding(root as TextView)
    }
}
