/*
 * Shows one row per survey option. All view holders share one view model, so the text and checked
 * state of every row come from the same list and selection. Rows inflate item_cancel_survey_option
 * and are bound by position.
 */
package app.cancel

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.contacts2.BuildVersionChecker
import com.landeto.gdm.smartline.R

class SurveyOptionAdapter(private val viewModel: CancelSurveyViewModel) :
    RecyclerView.Adapter<SurveyOptionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyOptionViewHolder =
        SurveyOptionViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cancel_survey_option, parent, false),
            viewModel,
            BuildVersionChecker()
        )

    /**
     * The count includes the trailing "other" option.
     */
    override fun getItemCount(): Int = viewModel.allOptions.size

    override fun onBindViewHolder(holder: SurveyOptionViewHolder, position: Int) {
        holder.bind(position)
    }
}
