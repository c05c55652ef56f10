package viewholders

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.landeto.gdm.smartline.R
import numberpicker.NumberPickerViewModel

/** Below the numbers: "show all" while the list is collapsed to its first five. */
class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(viewModel: NumberPickerViewModel) {
        val showAll = itemView.findViewById<Button>(R.id.number_picker_show_all)!!
        showAll.visibility = if (viewModel.isCollapsed) View.VISIBLE else View.GONE
        showAll.setOnClickListener { viewModel.showAllNumbers() }
    }
}
