/*
 * Renders each contact method as a full-width radio button showing its contact info, and keeps one
 * selected index shared by all rows. A tap stores the position, rebinds every row and then passes
 * the index to onSelected.
 */
package accountverification

import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.compat.ShopperContact

/**
 * One radio row per contact method (its contact info); a tap selects the row and reports its index.
 */
class VerificationMethodAdapter(private val methods: List<ShopperContact>,
                                private val onSelected: (Int?) -> Unit)
    : RecyclerView.Adapter<VerificationMethodAdapter.Holder>() {

    private var selected: Int? = null

    class Holder(val button: RadioButton) : RecyclerView.ViewHolder(button)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val button = RadioButton(parent.context)
        button.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(button)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.button.text = methods[position].contact_info
        // selected starts null and matches no position, so no row is checked before the first tap.
        holder.button.isChecked = position == selected
        holder.button.setOnClickListener {
            // The position is read when the tap happens, and notifyDataSetChanged unchecks the row
            // that was checked before.
            selected = holder.adapterPosition
            notifyDataSetChanged()
            onSelected(selected)
        }
    }

    override fun getItemCount() = methods.size
}
