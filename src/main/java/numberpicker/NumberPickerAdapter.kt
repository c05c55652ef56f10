/*
 * Feeds a RecyclerView with phone-number rows and then one footer row, which appears only when
 * there is at least one number. Edits made in a number row come back through onNumberChanged and
 * go to the view model along with the row position. The footer is bound to the same view model.
 * setItems replaces the list and redraws every row.
 */
package numberpicker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.landeto.gdm.smartline.R
import viewholders.FooterViewHolder
import viewholders.NumberViewHolder

class NumberPickerAdapter(
  private var items: List<NumberPickerItem>,
  private val viewModel: NumberPickerViewModel
): RecyclerView.Adapter<RecyclerView.ViewHolder>(),
  NumberViewHolder.NumberEditListener {

  /**
   * getItemViewType returns these int values, and onCreateViewHolder maps them back through
   * fromValue.
   */
  enum class ViewType(val value: Int) {
    NUMBER(1),
    FOOTER(2);

    companion object {
      private val map = ViewType.values().associateBy(ViewType::value)
      /**
       * Returns null for an unknown int.
       */
      fun fromValue(type: Int) = map[type]
    }
  }

  override fun onNumberChanged(position: Int, newPhoneNumber: NumberPickerItem) {
    viewModel.selectNumber(position, newPhoneNumber)
  }

  fun setItems(items: List<NumberPickerItem>) {
    this.items = items
    // Todo - notifyDataSetChanged here can be improved. Ex: notifyItemChanged or use diff
    notifyDataSetChanged()
  }

  // One extra row for the footer when there are numbers to show
  override fun getItemCount(): Int {
    return if (items.isNotEmpty()) { items.size + 1 } else { items.size }
  }

  override fun getItemViewType(position: Int): Int {
    // The footer sits one past the last number. With 3 items, positions 0 to 2 are numbers and
    // position 3 is the footer.
    return if (position == items.size) { ViewType.FOOTER.value } else { ViewType.NUMBER.value }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is NumberViewHolder) {
      if (items.isNotEmpty()) {
        val item = items[position]
        holder.bind(item)
      }
    } else if (holder is FooterViewHolder) {
      holder.bind(viewModel)
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    // Any result other than NUMBER, including null, falls to the else branch and builds a footer.
    return when (ViewType.fromValue(viewType)) {
      ViewType.NUMBER -> {
        val view = LayoutInflater.from(parent.context)
          .inflate(R.layout.item_phone_number_picker, parent, false)
        // Passing this adapter as the listener routes row edits to onNumberChanged.
        NumberViewHolder(view, this)
      }
      // ViewType.FOOTER
      else -> {
        val view = LayoutInflater.from(parent.context)
          .inflate(R.layout.item_phone_number_picker_footer, parent, false)
        FooterViewHolder(view)
      }
    }
  }
}
