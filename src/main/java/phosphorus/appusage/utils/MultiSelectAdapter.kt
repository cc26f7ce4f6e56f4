/*
 * Shows CategoryToBlockItem rows, each with a header, a sub-header and a checkbox, and lets the
 * user tick any number of them. The chosen state is written straight into isSelected on the item
 * objects the adapter holds, so whoever passed in the list sees those same objects change.
 * onCreateViewHolder inflates item_multi_select, onBindViewHolder fills a recycled holder and
 * rewires its listeners, and setItems swaps the whole list.
 */
package phosphorus.appusage.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import phosphorus.appusage.R

/**
 * RecyclerView adapter to support multi-select items
 */
class MultiSelectAdapter(private var items: List<CategoryToBlockItem>) :
    RecyclerView.Adapter<MultiSelectAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerText: TextView = itemView.findViewById(R.id.header_2)
        val checkBoxLayout: LinearLayout = itemView.findViewById(R.id.check_box_layout)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        val subHeaderText: TextView = itemView.findViewById(R.id.sub_header)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.headerText.text = item.name
        holder.subHeaderText.text = item.subHeader
        // detach the listener of a recycled holder so it does not update the previously bound item
        holder.checkBox.setOnCheckedChangeListener(null)
        // Set while no listener is attached, so showing the stored state writes nothing back.
        holder.checkBox.isChecked = item.isSelected

        // A tap anywhere on the row flips the checkbox, which also fires the checked-change
        // listener set below, and both write the same value to the item.
        holder.checkBoxLayout.setOnClickListener {
            holder.checkBox.isChecked = !holder.checkBox.isChecked
            items[position].isSelected = holder.checkBox.isChecked
        }

        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            holder.checkBox.isChecked = isChecked
            items[position].isSelected = isChecked
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_multi_select, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the full list; each item's isSelected flag carries the choice.
     */
    val selectedItems: List<CategoryToBlockItem>
        get() = items

    fun setItems(newItems: List<CategoryToBlockItem>) {
        this.items = newItems
        notifyDataSetChanged()
    }
}
