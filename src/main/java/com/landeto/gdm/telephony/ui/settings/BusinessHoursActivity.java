/*
 * Edits a weekly business-hours schedule and keeps it in step with the server. onCreate wires the
 * day fragments and the time zone picker, then fetches settings; applySchedule maps the returned
 * times to quarter-hour seekbar indexes and picks either a grouped weekday/weekend view or a
 * per-day view. Going back, choosing a menu item or picking a time zone calls saveSchedule, which
 * rebuilds a ScheduleConfig from the seekbars and sends it only when it differs from
 * currentSchedule. The fields isSameHours, weekdayHours, weekendHours, currentSchedule and the
 * time zone fields carry state between these steps.
 */
package com.landeto.gdm.telephony.ui.settings;

import com.landeto.gdm.telephony.core.SettingsRepository;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.account.AlertSchedule;
import app.account.ScheduleConfig;
import app.account.ServerConfig;
import callback.ResultCallback;
import app.api.model.ApiErrorResponse;
import app.api.model.SettingsResponse;
import app.dialog.BusinessHoursDialog;
import app.json2.GsonHelper;
import app.settings.BasePresenterActivity;
import app.util2.StringUtils;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.BusinessHoursManager;
import com.landeto.gdm.telephony.ui.BasePresenter;
import com.landeto.gdm.uxcore.GdmUXCoreIconTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import log.Logger2;
import log.Logs;
import telemetry.Telemetry;

public class BusinessHoursActivity extends BasePresenterActivity {
    private static Logger2 logger = Logs.getLogger(BusinessHoursActivity.class);

    /*
     * Following variables are used to hide and show the views
     * */
    private LinearLayout weekdayLayout;
    private LinearLayout weekendLayout;
    private View bottomShadow;
    private View dividerLayout;
    private TextView infoTextView;

    /*
    *fragments to be manipulated based on View
    */
    private BusinessDayFragment mondayThruFridayFragment;
    /**
     * The Tuesday through Friday and Sunday fragments take part only in the per-day view; there,
     * the two group fragments stand in for Monday and Saturday.
     */
    private BusinessDayFragment tuesdayFragment;
    private BusinessDayFragment wednesdayFragment;
    private BusinessDayFragment thursdayFragment;
    private BusinessDayFragment fridayFragment;
    private BusinessDayFragment saturdayThruSundayFragment;
    private BusinessDayFragment sundayFragment;

    /**
     * True while the per-day view is shown and false in the grouped weekday/weekend view;
     * saveSchedule and the fragments' toBusinessHours read it to decide which seekbars count.
     */
    private boolean isSameHours;
    /**
     * Time zone id picked in TimeZoneActivity or taken from the schedule; saveSchedule sends it
     * when it is non-empty.
     */
    private String selectedTimeZoneId;
    /**
     * Name shown on screen and passed to the picker; saveSchedule copies selectedTimeZoneId into
     * it.
     */
    private String timeZoneName;
    /**
     * Device default zone, set in onCreate before the fetch; applySchedule and saveSchedule read
     * its id, so it must be set before either runs.
     */
    private TimeZone timeZone;
    /**
     * Filled by isConsistentSchedule in Monday-to-Friday order; the per-day branch of
     * applySchedule indexes into it.
     */
    private List<AlertSchedule> weekdayHours;
    /**
     * Saturday then Sunday, filled the same way.
     */
    private List<AlertSchedule> weekendHours;
    /**
     * Last schedule applied or sent; saveSchedule compares against it to skip sends that change
     * nothing.
     */
    private ScheduleConfig currentSchedule;

    private TextView currentTimeZoneText;

    private ResultCallback<SettingsResponse> fetchCallback = new ResultCallback<SettingsResponse>() {
        @Override
        public void onError(ApiErrorResponse apiError) {
            logger.error("Error fetching business hours -" + apiError.message + " status code = " + apiError.status);

            // Fall back to the cached schedule
            ScheduleConfig currentSchedule = BusinessHoursManager.getInstance().parseBusinessHours(AppPreferences.getInstance().getBusinessHours());
            if (currentSchedule != null) {
                applySchedule(currentSchedule);
            }
        }

        @Override
        public void onSuccess(SettingsResponse settingsResponse) {
            logger.verbose("successful fetching of business hours = " + settingsResponse.getScheduleConfig().toString());
            // applySchedule also records this as currentSchedule, so saveSchedule compares later
            // edits against it.
            applySchedule(settingsResponse.getScheduleConfig());
        }
    };

    private ResultCallback<Boolean> updateCallback = new ResultCallback<Boolean>() {
        @Override
        public void onError(ApiErrorResponse apiError) {
            logger.error("Error updating business hours API " + apiError.message);
            currentSchedule = null;
        }

        @Override
        public void onSuccess(Boolean result) {
            logger.verbose("successful updating of business hours API");
            AnalyticsTracker.getInstance().trackImpression("BusinessHoursCustomized", "BusinessHoursActivity");
            Telemetry.getInstance().trackEventWithSubtype("settings", "businessHours");
        }
    };

    /**
     * Switches to the per-day view: both group fragments are relabeled as Monday and Saturday and
     * expanded, the info text is hidden, and updateTimeSeekbars copies each group's range onto the
     * other days so they start from the grouped values.
     */
    private void showCustomHours() {
        isSameHours = true;
        dividerLayout.setVisibility(View.INVISIBLE);
        weekdayLayout.setVisibility(View.VISIBLE);
        mondayThruFridayFragment.setSummary(getString(R.string.business_hours_monday));
        mondayThruFridayFragment.setExpanded(isSameHours);
        weekendLayout.setVisibility(View.VISIBLE);
        saturdayThruSundayFragment.setSummary(getString(R.string.business_hours_saturday));
        saturdayThruSundayFragment.setExpanded(isSameHours);
        infoTextView.setVisibility(View.GONE);
        updateTimeSeekbars();
        // The divider stays hidden while the layouts switch and is shown only at the end.
        dividerLayout.setVisibility(View.VISIBLE);

    }

    /*
        * params: weekday or weekend hours as list
        * returns true when every day has the same start, end and enabled state as the first one
        */
    private boolean isUniformHours(List<AlertSchedule> dayList) {
        // First day is the reference for the comparison
        AlertSchedule dayOne = dayList.get(0);
        String startTime = dayOne.getStartTime();
        String endTime = dayOne.getEndTime();
        boolean enabled = dayOne.isEnabled();
        // Needs at least one entry, since get(0) throws on an empty list. Times are compared as
        // strings, so "09:00:00" and "9:00:00" count as different.
        for (AlertSchedule temp : dayList) {
            if (temp.getStartTime().equals(startTime) && temp.isEnabled() == enabled && temp.getEndTime().equals(endTime) && temp.isEnabled() == enabled) {
            } else {
                return false;
            }
        }
        return true;
    }

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.business_hours_title));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * In the per-day view, a tap on either group's header or icon opens BusinessHoursDialog; in
     * the grouped view the same tap expands to the per-day view.
     */
    private void onScheduleClicked() {
        if (isSameHours) {
            BusinessHoursDialog.newInstance().show(getSupportFragmentManager());
        } else {
            showCustomHours();
        }
    }

    /**
     * Collapses to the grouped view: hides both expanded layouts, relabels the group fragments as
     * weekday and weekend ranges, collapses them and shows the info text. Setting isSameHours to
     * false here makes saveSchedule copy the group ranges onto every day.
     */
    public void showWeekdayWeekendHours() {
        isSameHours = false;
        dividerLayout.setVisibility(View.INVISIBLE);
        bottomShadow.setVisibility(View.INVISIBLE);
        weekdayLayout.setVisibility(View.GONE);
        mondayThruFridayFragment.setSummary(getString(R.string.monday_thru_friday));
        mondayThruFridayFragment.setExpanded(isSameHours);
        weekendLayout.setVisibility(View.GONE);
        saturdayThruSundayFragment.setSummary(getString(R.string.saturday_thru_sunday));
        saturdayThruSundayFragment.setExpanded(isSameHours);
        infoTextView.setVisibility(View.VISIBLE);

        // Show the divider and shadow again after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dividerLayout.setVisibility(View.VISIBLE);
                bottomShadow.setVisibility(View.VISIBLE);
            }
        }, 400);

    }

    /*
    * string time and boolean to check if day is enabled or disabled. Returns int representing each (15mins) interval between midnight and 24hrs
    */
    public int toQuarterHourIndex(String jodaTime, boolean isEnabled) {
        // Maps an "hh:mm:ss" string to a seekbar index counting quarter hours since midnight, from
        // 0 to 96. A disabled day yields 48 for both start and end without parsing. Example:
        // "09:40:00" gives 9*4 + 40/15 = 36 + 2 = 38; the integer division drops the 10 minutes
        // past the quarter.
        int index;
        if (!isEnabled) {
            index = 48;
        } else {
            // Fields are read at fixed positions, so each part must have two digits; a string
            // shorter than 8 characters throws StringIndexOutOfBoundsException and non-digits
            // throw NumberFormatException.
            Integer hours = Integer.parseInt(jodaTime.substring(0, 2));
            Integer minutes = Integer.parseInt(jodaTime.substring(3, 5));
            Integer seconds = Integer.parseInt(jodaTime.substring(6, 8));

            //accounts for the 11:59pm scenario
            if (jodaTime.equals("23:59:59")) {
                // End of day maps to 96, one past 23:45's index of 95.
                return 96;
            }

            // A time ending in :59 seconds is rounded up to the next minute
            if (seconds == 59) {
                // Example: "17:44:59" becomes 17:45 and gives 68 + 3 = 71; "12:59:59" becomes
                // 13:00 and gives 52.
                if (minutes == 59) {
                    hours += 1;
                    minutes = 0;
                } else {
                    minutes += 1;
                }
            }

            index = (hours * 4) + (minutes / 15);
        }
        return index;
    }

    /*
    * takes in BusinessDayFragment and returns the end time string based on users seekbar position
    */
    public String buildEndTime(BusinessDayFragment fragment, boolean isEnabled) {
        // A closed day gets the fixed times "00:00:00" to "23:59:59", produced here and in
        // buildStartTime.
        if (!isEnabled) {
            return "23:59:59";
        }
        String endTime = formatTime(fragment.getEndHour(), fragment.getEndMinute());
        // A formatted end of "00:00:00" is stored as "23:59:59", which toQuarterHourIndex reads
        // back as index 96.
        if (endTime.equals("00:00:00")) {
            endTime = "23:59:59";
        }
        return endTime;
    }

    /*
    * takes in BusinessDayFragment and returns the start time string based on users seekbar position
    */
    public String buildStartTime(BusinessDayFragment fragment, boolean isEnabled) {
        if (!isEnabled) {
            return "00:00:00";
        }
        String startTime = formatTime(fragment.getStartHour(), fragment.getStartMinute());
        return startTime;
    }

    /*
    * takes in user selected hour and minute and returns the time as a kk:mm:ss string
    */
    public String formatTime(int hour, int minute) {
        // Only hour, minute and second are set, on a Calendar for the current date, and the date
        // part never reaches the output. Example: hour 9, minute 15 gives "09:15:00".
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        return DateFormat.format("kk:mm:ss", time.getTime()).toString();
    }

    // Returns true when all weekdays share one schedule and both weekend days share one
    public boolean isConsistentSchedule(ScheduleConfig config) {
        // Also stores the day lists in weekdayHours and weekendHours, which the per-day branch of
        // applySchedule reads afterwards, so this must run before that branch.
        weekdayHours = new ArrayList<>(Arrays.asList(config.getSchedules().getMonday(), config.getSchedules().getTuesday(), config.getSchedules().getWednesday(), config.getSchedules().getThursday(), config.getSchedules().getFriday()));
        weekendHours = new ArrayList<>(Arrays.asList(config.getSchedules().getSaturday(), config.getSchedules().getSunday()));
        // Both groups must match; e.g. equal weekdays with Saturday open and Sunday closed still
        // give false.
        return isUniformHours(weekdayHours) && isUniformHours(weekendHours);
    }

    /*Sends the schedule JSON to the API, caches it in the preferences and keeps it as the current schedule.
    */
    public void sendSchedule(ScheduleConfig scheduleConfig) {
        // The JSON is cached and kept as currentSchedule right away, before updateCallback reports
        // the API result. A failed update clears currentSchedule so the next save sends it again.
        String scheduleJson = GsonHelper.toJson(scheduleConfig);
        logger.verbose("Sending business schedule json to API - " + scheduleJson);
        BusinessHoursManager.getInstance().updateBusinessHours(scheduleJson, updateCallback);
        AppPreferences.getInstance().setBusinessHours(scheduleJson);
        currentSchedule = scheduleConfig;

    }

    /*
    * Takes a schedule config object and updates the views, mapping its times onto
    * quarter hour indexes that fragments can interpret for drawing ranges
    */
    public void applySchedule(ScheduleConfig schedule) {

        // Recorded first so saveSchedule compares the user's later edits against what was applied
        // here.
        currentSchedule = schedule;

        //boolean to set if hours are same on each day from mon-fri and sat-sun
        if (isConsistentSchedule(schedule)) {
            // Grouped view: only Monday and Saturday are read, since every other day in their
            // group equals them.
            showWeekdayWeekendHours();

            // Set booleans of the first day of weekday and weekend ranges. Used to check weither or not we should select "closed" for seekbar values below
            boolean isMondayEnabled = schedule.getSchedules().getMonday().isEnabled();
            boolean isSaturdayEnabled = schedule.getSchedules().getSaturday().isEnabled();

            // Example: Monday open from 09:00:00 to 17:00:00 gives the range 36 to 68.
            int rangeMinWeek = toQuarterHourIndex(schedule.getSchedules().getMonday().getStartTime(), isMondayEnabled);
            int rangeMaxWeek = toQuarterHourIndex(schedule.getSchedules().getMonday().getEndTime(), isMondayEnabled);
            int rangeMinWeekend = toQuarterHourIndex(schedule.getSchedules().getSaturday().getStartTime(), isSaturdayEnabled);
            int rangeMaxWeekend = toQuarterHourIndex(schedule.getSchedules().getSaturday().getEndTime(), isSaturdayEnabled);

            mondayThruFridayFragment.setRange(rangeMinWeek, rangeMaxWeek);
            saturdayThruSundayFragment.setRange(rangeMinWeekend, rangeMaxWeekend);

        } else {
            showCustomHours();
            //place both lists into new arraylists that are sequentially matched with individual Day fragments
            List<BusinessDayFragment> weekdayFragments = new ArrayList<>(Arrays.asList(mondayThruFridayFragment, tuesdayFragment, wednesdayFragment, thursdayFragment, fridayFragment));

            // List positions line up with weekdayHours and weekendHours, so the group fragments
            // take Monday and Saturday here.
            List<BusinessDayFragment> weekendFragments = new ArrayList<>(Arrays.asList(saturdayThruSundayFragment, sundayFragment));

            // Five weekdays and two weekend days, matching the sizes of the lists built in
            // isConsistentSchedule.
            for (int i = 0; i < 5; i++) {

                AlertSchedule tempHour = weekdayHours.get(i);

                // Save off the current day fragment in a friendly name for understanding
                BusinessDayFragment currentDayFragment = weekdayFragments.get(i);

                boolean isEnabled = tempHour.isEnabled();

                int tempRHmin = toQuarterHourIndex(tempHour.getStartTime(), isEnabled);
                int tempRHmax = toQuarterHourIndex(tempHour.getEndTime(), isEnabled);

                currentDayFragment.setRange(tempRHmin, tempRHmax);
            }

            for (int i = 0; i < 2; i++) {

                AlertSchedule temp = weekendHours.get(i);

                // Save off the current day fragment in a friendly name for understanding
                BusinessDayFragment currentDayFragment = weekendFragments.get(i);
                boolean isEnabled = temp.isEnabled();

                int tempRHmin = toQuarterHourIndex(temp.getStartTime(), isEnabled);
                int tempRHmax = toQuarterHourIndex(temp.getEndTime(), isEnabled);

                currentDayFragment.setRange(tempRHmin, tempRHmax);
            }
        }

        // Both fields take the schedule's zone; showTimeZone shows it as is, or a region name for
        // the device zone when it is null or empty.
        timeZoneName = schedule.getTimeZone();
        selectedTimeZoneId = schedule.getTimeZone();
        showTimeZone(timeZoneName,timeZone.getID());
    }

    public void showTimeZone(String apiTimeZone, String timeZoneId)
    {
        // A null or empty name from the API falls back to the display name for the device zone's
        // region, or to the default region when none matches.
        if (apiTimeZone != null && !apiTimeZone.equals("")) {
            currentTimeZoneText.setText(apiTimeZone);
        } else {
            Integer resId = TimeZoneRegions.findZoneResource(timeZoneId);
            if (resId == null) {
                resId = TimeZoneRegions.defaultZoneResource;
            }
            currentTimeZoneText.setText(getString(resId));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check that the time zone picker returned an OK result
        if (requestCode == 1) {
            // Request code 1 matches the time zone picker launch; a cancelled pick changes
            // nothing.
            if (resultCode == RESULT_OK) {
                selectedTimeZoneId = data.getStringExtra("selectedTimeZone");
                // Saving runs before the label update and copies the new id into timeZoneName; a
                // null extra makes saveSchedule use the region zone instead.
                saveSchedule();
                if (selectedTimeZoneId != null) {
                    currentTimeZoneText.setText(selectedTimeZoneId);
                } else {
                    showTimeZone(timeZoneName, timeZone.getID());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Saved before the activity finishes, so seekbar edits are sent.
        saveSchedule();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_business_hours);

        currentTimeZoneText = (TextView) findViewById(R.id.currentTimeZoneText);
        weekdayLayout = (LinearLayout) findViewById(R.id.expanded_weekday_layout);
        weekendLayout = (LinearLayout) findViewById(R.id.expanded_weekend_layout);
        LinearLayout timeZoneLayout = (LinearLayout) findViewById(R.id.time_zone_layout);
        infoTextView = (TextView) findViewById(R.id.business_hours_info_textview);
        bottomShadow = findViewById(R.id.bottom_shadow);

        dividerLayout = findViewById(R.id.divider2_layout);

        GdmUXCoreIconTextView clockIcon = findViewById(R.id.timeZone_timeIcon);
        String clockIconStr = getString(R.string.uxcore_clock);
        clockIcon.setText(clockIconStr);

        // Looked up by layout id right after setContentView; each cast assumes a
        // BusinessDayFragment.
        mondayThruFridayFragment = (BusinessDayFragment) getSupportFragmentManager().findFragmentById(R.id.mondayThruFridayLayout);

        saturdayThruSundayFragment = (BusinessDayFragment) getSupportFragmentManager().findFragmentById(R.id.saturdayThruSundayLayout);

        tuesdayFragment = (BusinessDayFragment) getSupportFragmentManager().findFragmentById(R.id.tuesday_layout);
        wednesdayFragment = (BusinessDayFragment) getSupportFragmentManager().findFragmentById(R.id.wednesday_layout);
        thursdayFragment = (BusinessDayFragment) getSupportFragmentManager().findFragmentById(R.id.thursday_layout);
        fridayFragment = (BusinessDayFragment) getSupportFragmentManager().findFragmentById(R.id.friday_layout);
        sundayFragment = (BusinessDayFragment) getSupportFragmentManager().findFragmentById(R.id.sunday_layout);

        mondayThruFridayFragment.setSummary(getString(R.string.monday_thru_friday));
        saturdayThruSundayFragment.setSummary(getString(R.string.saturday_thru_sunday));

        // Starts in the grouped view until applySchedule decides otherwise.
        isSameHours = false;

        View weekdayHeader = mondayThruFridayFragment.getExpandButton();
        View weekendHeader = saturdayThruSundayFragment.getExpandButton();
        View weekdayAction = mondayThruFridayFragment.getExpandIcon();
        View weekendAction = saturdayThruSundayFragment.getExpandIcon();

        // The headers and icons of both groups all lead to onScheduleClicked; the null checks skip
        // any view the fragment does not provide.
        if (weekdayHeader != null) {
            weekdayHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onScheduleClicked();
                }
            });
        }

        if (weekendHeader != null) {
            weekendHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onScheduleClicked();
                }
            });
        }

        if (weekdayAction != null) {
            weekdayAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onScheduleClicked();
                }
            });
        }

        if (weekendAction != null) {
            weekendAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onScheduleClicked();
                }
            });
        }

        //system default time zone, replaced by the default region zone when it is GMT
        timeZone = java.util.TimeZone.getDefault();

        // A device set to plain "GMT" is treated as having no region, and its zone is replaced by
        // the one named in the default region resource.
        if (timeZone.getID().equals("GMT")) {
            timeZone = java.util.TimeZone.getTimeZone(getString(TimeZoneRegions.defaultZoneResource));
        }

        timeZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BusinessHoursActivity.this, TimeZoneActivity.class);
                Bundle options = new Bundle();

                // Pass the current time zone name if it is set
                if (!StringUtils.isNullOrEmpty(timeZoneName)) {
                    options.putString("timeZone", timeZoneName);
                }
                // Otherwise pass in current default value
                else {
                    options.putString("timeZone", timeZone.getID());
                }
                intent.putExtras(options);
                // Request code 1 routes the result to onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        setupToolbar();
        // Fetched last, because fetchCallback calls applySchedule, which needs the views,
        // fragments and timeZone set above.
        SettingsRepository.INSTANCE.fetchAllSettings(this, fetchCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the up arrow included, saves before the base class handles it.
        saveSchedule();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returns null, so this screen gives the base class no presenter.
        return null;
    }

    /**
     * Copies the group seekbars' selected values onto the individual days: Tuesday to Friday take
     * the weekday group's range and Sunday the weekend group's, while the group fragments
     * themselves act as Monday and Saturday.
     */
    private void updateTimeSeekbars() {
        CrystalRangeSeekbar mondayThruFridaySeekbar = mondayThruFridayFragment.getRangeSeekbar();
        CrystalRangeSeekbar saturdayThruSundaySeekbar = saturdayThruSundayFragment.getRangeSeekbar();

        float mondayMin = mondayThruFridaySeekbar.getSelectedMinValue().floatValue();
        float mondayMax = mondayThruFridaySeekbar.getSelectedMaxValue().floatValue();
        float sundayMin = saturdayThruSundaySeekbar.getSelectedMinValue().floatValue();
        float sundayMax = saturdayThruSundaySeekbar.getSelectedMaxValue().floatValue();

        tuesdayFragment.applyState(getString(R.string.business_hours_tuesday), mondayMin, mondayMax);
        wednesdayFragment.applyState(getString(R.string.business_hours_wednesday), mondayMin, mondayMax);
        thursdayFragment.applyState(getString(R.string.business_hours_thursday), mondayMin, mondayMax);
        fridayFragment.applyState(getString(R.string.business_hours_friday), mondayMin, mondayMax);
        sundayFragment.applyState(getString(R.string.business_hours_sunday), sundayMin, sundayMax);

    }

    /*
     * Builds a schedule from the selected seekbar values of the day fragments
     * and sends it when it differs from the current schedule
     */
    private void saveSchedule()
    {

        // Schedule for all days by default
        ScheduleConfig schedule = new ScheduleConfig();

        // Each day first takes its own fragment's values; toBusinessHours receives isSameHours so
        // it knows which view is active.
        ServerConfig weeklySchedule = new ServerConfig();
        weeklySchedule.setMonday(mondayThruFridayFragment.toBusinessHours(isSameHours));
        weeklySchedule.setTuesday(tuesdayFragment.toBusinessHours(isSameHours));
        weeklySchedule.setWednesday(wednesdayFragment.toBusinessHours(isSameHours));
        weeklySchedule.setThursday(thursdayFragment.toBusinessHours(isSameHours));
        weeklySchedule.setFriday(fridayFragment.toBusinessHours(isSameHours));
        weeklySchedule.setSaturday(saturdayThruSundayFragment.toBusinessHours(isSameHours));
        weeklySchedule.setSunday(sundayFragment.toBusinessHours(isSameHours));

        // If not on all days, set the schedule to be weekday/weekend
        if (!isSameHours)
        {
            // Grouped view: the two group fragments decide, and their enabled state and times
            // overwrite all five weekdays and both weekend days built above.
            boolean weekdayEnabled = mondayThruFridayFragment.isEnabled();
            boolean weekendEnabled = saturdayThruSundayFragment.isEnabled();

            String weekdayStart = buildStartTime(mondayThruFridayFragment, weekdayEnabled);
            String weekendStart = buildStartTime(saturdayThruSundayFragment, weekendEnabled);

            String weekdayEnd = buildEndTime(mondayThruFridayFragment, weekdayEnabled);
            String weekendEnd = buildEndTime(saturdayThruSundayFragment, weekendEnabled);

            List<AlertSchedule> weekdaySchedule = new ArrayList<>(Arrays.asList(
                    weeklySchedule.getMonday(),
                    weeklySchedule.getTuesday(),
                    weeklySchedule.getWednesday(),
                    weeklySchedule.getThursday(),
                    weeklySchedule.getFriday()));

            List<AlertSchedule> weekendSchedule = new ArrayList<>(Arrays.asList(
                    weeklySchedule.getSaturday(),
                    weeklySchedule.getSunday()));

            for(AlertSchedule s : weekdaySchedule)
            {
                s.setEnabled(weekdayEnabled);
                s.setStartTime(weekdayStart);
                s.setEndTime(weekdayEnd);
            }

            for(AlertSchedule s : weekendSchedule)
            {
                s.setEnabled(weekendEnabled);
                s.setStartTime(weekendStart);
                s.setEndTime(weekendEnd);
            }

        }

        schedule.setSchedules(weeklySchedule);

        // Keeps the shown name in step with the choice, so the next picker launch passes it.
        timeZoneName = selectedTimeZoneId;

        // Use the selected time zone if there is one
        // Otherwise the zone of the region, or the default one if the region has none
        if(selectedTimeZoneId!=null && !selectedTimeZoneId.isEmpty()) {
            schedule.setTimeZone(selectedTimeZoneId);
        }
        else {
            // Without a chosen zone, the device zone's region resource is used; a device zone with
            // no region match falls back to the default region zone.
            Integer resId = TimeZoneRegions.findZoneResource(timeZone.getID());
            if (resId == null) {
                resId = TimeZoneRegions.defaultZoneResource;
            }
            schedule.setTimeZone(getString(resId));
        }

        // If the compiled schedule changed at all, send it to the API to be stored remotely
        if(!schedule.equals(currentSchedule))
        {
            // Sent only when ScheduleConfig.equals reports a difference; a null currentSchedule,
            // after a failed update or a fetch error with no usable cache, always counts as
            // different.
            sendSchedule(schedule);
        }
    }

}
