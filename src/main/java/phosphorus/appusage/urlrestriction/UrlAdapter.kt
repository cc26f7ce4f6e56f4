/*
 * Shows a list of URL strings in a RecyclerView, binding each row through UrlBindView with the
 * shared click listener.
 */
package phosphorus.appusage.urlrestriction

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import phosphorus.appusage.databinding.UrlItemBinding

class UrlAdapter(val clickListener: SimpleClickListener) : RecyclerView.Adapter<UrlBindView>() {
    var urls = arrayListOf<String>()

    override fun onBindViewHolder(holder: UrlBindView, position: Int) {
        holder.onBind(urls[position], clickListener)
    }

    override fun getItemCount(): Int {
        return urls.size
    }

    fun updateData(list: ArrayList<String>) {
        // Keeps the caller's list itself, not a copy, so later changes to it show at the next
        // bind.
        this.urls = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UrlBindView {
        // Inflated without a parent, so the row's layout params come from the RecyclerView's
        // defaults.
        val listItemBinding = UrlItemBinding.inflate(LayoutInflater.from(parent.context))
        return UrlBindView(listItemBinding)
    }
}
