/*
 * Holds a group-item layout and has no binding logic of its own.
 */
package phosphorus.appusage.stats.adapter

import androidx.recyclerview.widget.RecyclerView
import phosphorus.appusage.databinding.AdapterStatisticsGroupItemBinding

class FeatureViewHolder(binding: AdapterStatisticsGroupItemBinding) : RecyclerView.ViewHolder(binding.root)
