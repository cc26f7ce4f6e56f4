/*
 * Binds each InAppItems to a row with one SwitchCompat per option, built fresh on every bind. A
 * flip first writes the new state into the Option object and then tells the listener. The items
 * list therefore holds the current state for later binds.
 */
package phosphorus.appusage.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import phosphorus.appusage.R

/**
 * The rows of the in-app blocking screen: each item's icon and title, and a switch per option.
 */
class SocialMediaAdapter(
    private val items: List<InAppItems>,
    private val listener: OnOptionToggleListener
) : RecyclerView.Adapter<SocialMediaAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val title: TextView = itemView.findViewById(R.id.title)
        val options: LinearLayout = itemView.findViewById(R.id.options)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_in_app, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageResource(item.iconResId)
        holder.title.text = item.title
        // Rows are recycled, so the previous item's switches are cleared before this item's are
        // added.
        holder.options.removeAllViews()
        item.options.forEach { option ->
            holder.options.addView(SwitchCompat(holder.itemView.context).apply {
                text = option.text
                // Set before the listener is attached, so restoring the state does not call the
                // listener.
                isChecked = option.isChecked
                setOnCheckedChangeListener { _, isChecked ->
                    option.isChecked = isChecked
                    listener.onOptionToggled(option, isChecked)
                }
            })
        }
    }

    override fun getItemCount(): Int = items.size
}
