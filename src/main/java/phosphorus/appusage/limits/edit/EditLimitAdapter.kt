/*
 * Shows the items in a RecyclerView split by two header rows, with every other position mapped
 * back to an index in items. getItemViewType and itemForPosition both place the headers from the
 * count of AppCategory values, so the two must stay in step. App rows show a name, a formatted
 * limit or nothing, and an icon loaded by package name, and they report clicks to the Listener.
 */
package phosphorus.appusage.limits.edit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import phosphorus.appusage.R
import phosphorus.appusage.appdetail.AppCategory
import phosphorus.appusage.databinding.AdapterEditLimitBinding
import phosphorus.appusage.databinding.AdapterHeaderBinding
import phosphorus.appusage.utils.UnitUtils
import phosphorus.appusage.utils.icon.GlideApp

class EditLimitAdapter(var items: MutableList<EditLimitItem>, private val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * With N AppCategory values this is N-1, so the second header sits at position N; for example,
     * 8 values give headers at 0 and 8.
     */
    private val lastCategoryIndex = AppCategory.values().size.minus(1)

    private fun itemForPosition(position: Int): EditLimitItem? {
        if (items.isEmpty()) return null
        // Headers have no item, so they get null, and so does every position when the list is
        // empty.
        return if (position == 0 || position == lastCategoryIndex + 1) null
        else {
            // Positions before the second header skip one header and later ones skip two; with
            // lastCategoryIndex 7, position 3 reads items[2] and position 9 reads items[7].
            items[position.minus(if (position > lastCategoryIndex + 1) 2 else 1)]
        }
    }

    override fun getItemCount(): Int {
        // Two extra rows hold the headers, and an empty list shows no headers at all.
        return if (items.isEmpty()) 0 else items.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 || position == lastCategoryIndex + 1) TYPE_HEADER else TYPE_APP
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AppHolder -> holder.performBind(itemForPosition(position))
            is HeaderHolder -> holder.binding.title.setText(if (position == 0) R.string.edit_categories else R.string.applications)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val binding =
                    AdapterHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                HeaderHolder(binding)
            }

            else -> {
                val binding =
                    AdapterEditLimitBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                AppHolder(binding)
            }
        }
    }

    inner class AppHolder(private val binding: AdapterEditLimitBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun performBind(item: EditLimitItem?) {
            item?.let {
                // The click passes bindingAdapterPosition, which counts the header rows and is not
                // an index into items.
                binding.root.setOnClickListener { v: View? ->
                    listener.onItemClick(
                        it,
                        bindingAdapterPosition
                    )
                }
                binding.title.setText(item.name)
                if (item.limit != null) {
                    binding.limit.text =
                        UnitUtils.formatDuration(item.limit!!, binding.root.context, false)
                }
                // The text must be cleared because holders are recycled and may still show a
                // previous row's limit.
                if (item.limit == null) {
                    binding.limit.setText("")
                }
                val applicationInfo = item.applicationInfo
                if (applicationInfo != null) {
                    binding.icon.visibility = View.VISIBLE
                    // Glide's into returns the target it loads into, so this branch returns with
                    // the icon visible; rows without applicationInfo fall through and hide it.
                    if (GlideApp.with(binding.root.context)
                            .load(applicationInfo.packageName).into(binding.icon) != null
                    ) {
                        return
                    }
                }
                binding.icon.visibility = View.GONE
            }
        }
    }

    inner class HeaderHolder(val binding: AdapterHeaderBinding) :
        RecyclerView.ViewHolder(binding.root)

    interface Listener {
        fun onItemClick(item: EditLimitItem, pos: Int)
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_APP = 1
    }
}
