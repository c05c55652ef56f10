/*
 * Binds one survey row. It sets the text from allOptions and checks the radio button when the
 * row's position equals the selected index. A click on the row is forwarded to the radio button,
 * which records the choice, sends two tracking events and refreshes this row only. Other rows are
 * not refreshed here.
 */
package app.cancel

import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.contacts2.BuildVersionChecker
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.AnalyticsTracker
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView
import telemetry.Telemetry

class SurveyOptionViewHolder(
    itemView: View,
    private val viewModel: CancelSurveyViewModel,
    private val sdkChecker: BuildVersionChecker
) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.findViewById<RadioButton>(R.id.survey_option_radio)!!.setOnClickListener {
            // adapterPosition is read at click time, so it reflects where the row currently sits.
            viewModel.selectOption(adapterPosition)
            Telemetry.getInstance().trackEventWithSubtype("settings", "unsubscribe.survey.select")
            AnalyticsTracker.getInstance().trackAction("settings", "unsubscribe.survey.select")
            updateCheckedState()
        }
        // A tap anywhere on the row goes through the radio's click handler, so both paths share
        // selection and tracking.
        itemView.setOnClickListener { itemView.findViewById<RadioButton>(R.id.survey_option_radio)!!.performClick() }
    }

    fun bind(position: Int) {
        itemView.findViewById<GdmUXCoreFontTextView>(R.id.survey_option_text)!!.text = viewModel.allOptions[position]
        updateCheckedState()
    }

    fun updateCheckedState() {
        // When nothing is selected, the value is null, no row matches, and every row is unchecked.
        val checked = viewModel.getSelectedOptionLiveData().value == adapterPosition
        itemView.findViewById<RadioButton>(R.id.survey_option_radio)!!.isChecked = checked
        // Set tint for API level >= 21
        if (sdkChecker.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // The checked row is tinted with the primary color, and the others are tinted light
            // gray.
            val color =
                ContextCompat.getColor(
                    itemView.context,
                    if (checked) R.color.colorPrimary else R.color.uxcore_gray_light
                )
            itemView.findViewById<RadioButton>(R.id.survey_option_radio)!!.buttonTintList = ColorStateList.valueOf(color)
        }
    }
}
