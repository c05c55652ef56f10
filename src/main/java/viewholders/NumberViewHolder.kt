/*
 * Binds one number-picker row: fills in the number and its city/state, shows the item's selection,
 * and on tap passes the row's adapter position and the item to the listener.
 */
package viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landeto.gdm.smartline.R
import numberpicker.NumberPickerItem

/** A free number of the number picker; a tap picks it. */
class NumberViewHolder(itemView: View, private val listener: NumberEditListener) : RecyclerView.ViewHolder(itemView) {
    interface NumberEditListener {
        fun onNumberChanged(position: Int, newPhoneNumber: NumberPickerItem)
    }

    fun bind(item: NumberPickerItem) {
        itemView.findViewById<TextView>(R.id.number_picker_item_number)!!.text = item.displayNumber
        itemView.findViewById<TextView>(R.id.number_picker_item_city_state)!!.text = item.cityState
        itemView.isSelected = item.selected
        // adapterPosition is read when the tap happens, not at bind time.
        itemView.setOnClickListener { listener.onNumberChanged(adapterPosition, item) }
    }
}
