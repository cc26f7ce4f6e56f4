package phosphorus.appusage.urlrestriction

import androidx.recyclerview.widget.RecyclerView
import phosphorus.appusage.databinding.UrlItemBinding

/**
 * A row of UrlAdapter: the address, whose tap goes to the listener.
 */
class UrlBindView(private val binding: UrlItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun onBind(url: String, clickListener: SimpleClickListener) {
        binding.url.text = url
        binding.root.setOnClickListener { clickListener.onClick(url) }
    }
}
