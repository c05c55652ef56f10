/*
 * Builds the time-zone radio list inside a TimeZoneActivity and keeps the activity's selection in
 * step with it. It replaces the activity's content with its own layout instead of adding
 * preferences. It then wires a checked-change listener that stores the checked button's text, and
 * checks the button for the activity's starting zone.
 */
package com.landeto.gdm.telephony.ui.settings;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.preference.PreferenceFragmentCompat;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class TimeZoneFragment extends PreferenceFragmentCompat implements TraceFieldInterface {
    /**
     * Set through _nr_setTrace, as TraceFieldInterface requires.
     */
    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        this._nr_trace = trace;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Replaces the activity's layout, so the radio group is looked up on the activity rather
        // than in a fragment view.
        getActivity().setContentView(R.layout.fragment_time_zone);

        RadioGroup group = (RadioGroup) getActivity().findViewById(R.id.time_zone_radio_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
                if(checkedRadioButton != null) {
                    checkedRadioButton.setChecked(true);
                    ((TimeZoneActivity) getActivity()).selectedTimeZone = checkedRadioButton.getText().toString();
                    AnalyticsTracker.getInstance().trackImpression("TimeZoneChanged", "TimeZoneActivity");
                }
            }
        });

        String timeZone = ((TimeZoneActivity) getActivity()).getInitialTimeZone();
        // A null or empty starting zone leaves no button checked.
        if (timeZone != null && timeZone.equals("") == false) {
            // Example: "America/Phoenix" maps to arizona_time_zone. An id missing from the table
            // falls back to the default resource.
            Integer zone = TimeZoneRegions.findZoneResource(timeZone);
            if (zone == null) {
                zone = TimeZoneRegions.defaultZoneResource;
            }

            // Buttons are found by a tag equal to the zone resource's text. Checking one fires the
            // listener above, so selectedTimeZone is set and an impression is tracked.
            RadioButton currentRadioButton = (RadioButton) group.findViewWithTag(getString(zone));
            currentRadioButton.setChecked(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
