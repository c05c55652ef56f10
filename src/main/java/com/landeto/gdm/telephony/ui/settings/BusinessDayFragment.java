/*
 * Lets the user set one day's open hours on a range seekbar of 96 quarter-hour steps, and turns
 * the chosen range into hour and minute fields plus display labels. onCreateView styles the bar
 * and attaches its listener. The owner pushes saved state through applyState and reads it back
 * through the getters or toBusinessHours, which leaves building the times to the hosting
 * BusinessHoursActivity. updateTimes is the only place that computes the fields, so user drags and
 * setRange keep them in step. The view setters do nothing while the fragment is not added.
 */
package com.landeto.gdm.telephony.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.landeto.gdm.smartline.R;
import app.account.AlertSchedule;
import com.landeto.gdm.uxcore.GdmUXCoreIconTextView;

import java.text.DateFormat;
import java.util.Calendar;

public class BusinessDayFragment extends Fragment {

    private View rootView;
    private CrystalRangeSeekbar rangeSeekbar;
    private Button expandButton;
    private TextView summaryText;
    private GdmUXCoreIconTextView expandIcon;
    private TextView startTimeView;
    private TextView endTimeView;

    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private String startLabel;
    private String endLabel;

    /**
     * Stays true from onCreateView until updateTimes sees equal start and end times.
     */
    private boolean isOpen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.business_day_fragment, container, false);

        summaryText = (TextView) rootView.findViewById(R.id.business_day_text);
        endTimeView = (TextView) rootView.findViewById(R.id.endTime);
        startTimeView = (TextView) rootView.findViewById(R.id.startTime);
        rangeSeekbar = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeSeekbar);
        expandButton = (Button) rootView.findViewById(R.id.expand_or_collapse_button);
        expandIcon = (GdmUXCoreIconTextView) rootView.findViewById(R.id.expand_or_collapse_icon);

        rangeSeekbar.setBarHighlightColor(ContextCompat.getColor(getActivity(),R.color.uxcore_green_deep));
        rangeSeekbar.setLeftThumbColor(ContextCompat.getColor(getActivity(),R.color.uxcore_green_deep));
        rangeSeekbar.setRightThumbColor(ContextCompat.getColor(getActivity(), R.color.uxcore_green_deep));
        rangeSeekbar.setLeftThumbHighlightColor(ContextCompat.getColor(getActivity(),R.color.uxcore_green_casual_mid));
        rangeSeekbar.setRightThumbHighlightColor(ContextCompat.getColor(getActivity(), R.color.uxcore_green_casual_mid));
        // 96 steps of 15 minutes cover 24 hours, so the top value maps to hour 24.
        rangeSeekbar.setMaxValue(96f);

        bindSeekbarListener(rangeSeekbar, startTimeView, endTimeView);

        isOpen = true;

        return rootView;
    }

    public Button getExpandButton() {
        return expandButton;
    }

    public GdmUXCoreIconTextView getExpandIcon() { return expandIcon; }

    /**
     * Only swaps the button text and chevron; the expanded state itself is kept by the caller.
     */
    public void setExpanded(boolean isExpanded) {
        if (isAdded()) {
            if (isExpanded) {
                expandButton.setText(getString(R.string.business_hours_collapse));
                expandIcon.setText(getString(R.string.uxcore_chevron_up));
            } else {
                expandButton.setText(getString(R.string.business_hours_expand));
                expandIcon.setText(getString(R.string.uxcore_chevron_down));
            }
        }
    }

    public void  setSummary(String summary) {
        if (isAdded()) {
            summaryText.setText(summary);
        }
    }

    /**
     * Float positions are truncated to ints for the time fields; for example, 36f and 68f give
     * 9:00 to 17:00.
     */
    public void setRange(float start, float end) {
        if (isAdded()) {
            rangeSeekbar.setMinStartValue(start);
            rangeSeekbar.setMaxStartValue(end);
            rangeSeekbar.apply();
            updateTimes((int) start, (int) end);
        }
    }

    public CrystalRangeSeekbar getRangeSeekbar() {
        return rangeSeekbar;
    }

    // Each seekbar step is a quarter of an hour.
    private void updateTimes(int startSeek, int stopSeek) {
        startHour = (startSeek/4);
        startMinute = ((startSeek%4)*15);
        endHour = (stopSeek/4);
        endMinute = ((stopSeek%4)*15);
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.HOUR_OF_DAY, startHour);
        startCal.set(Calendar.MINUTE, startMinute);
        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.HOUR_OF_DAY, endHour);
        endCal.set(Calendar.MINUTE, endMinute);
        startLabel = DateFormat.getTimeInstance(DateFormat.SHORT).format(startCal.getTime());
        endLabel = DateFormat.getTimeInstance(DateFormat.SHORT).format(endCal.getTime());
        // case for turning day Off
        if (startHour == endHour && startMinute == endMinute) {
            startLabel = "Off";
            endLabel = "";
            isOpen = false;
        } else {
            isOpen = true;
        }
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public boolean isEnabled() {
        return isOpen;
    }

    /**
     * The expand row is hidden first, then the summary and range are applied, and the range also
     * refreshes the time fields and isOpen.
     */
    public void applyState(String summary, float startSeek, float stopSeek) {
        hideExpandLayout();
        setSummary(summary);
        setRange(startSeek, stopSeek);
    }

    private void hideExpandLayout() {
        if (isAdded()) {
            LinearLayout expandLayout = (LinearLayout) (rootView.findViewById(R.id.expand_or_collapse_layout));
            // INVISIBLE keeps the row's space in the layout, whereas GONE would collapse it.
            expandLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The host is cast even when includeHours is false, so it must be a BusinessHoursActivity.
     * Without hours, a new AlertSchedule is returned untouched.
     */
    public AlertSchedule toBusinessHours(boolean includeHours) {
        AlertSchedule settings = new AlertSchedule();
        BusinessHoursActivity hoursActivity = (BusinessHoursActivity) getActivity();
        // Add the times to our businessHours object
        if (includeHours) {
            settings.setEnabled(isEnabled());
            settings.setStartTime(hoursActivity.buildStartTime(this, isEnabled()));
            settings.setEndTime(hoursActivity.buildEndTime(this, isEnabled()));
        }
        return settings;
    }

    private void bindSeekbarListener(CrystalRangeSeekbar rangeSeekbar, final TextView leftTime, final TextView rightTime) {
        rangeSeekbar.setOnRangeSeekbarChangeListener(new com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // Changes while the fragment is detached are ignored. Otherwise the fields are
                // recomputed before the two labels are written.
                if (isAdded()) {
                    updateTimes(minValue.intValue(), maxValue.intValue());
                    leftTime.setText(startLabel);
                    rightTime.setText(endLabel);
                }
            }
        });
    }
}
