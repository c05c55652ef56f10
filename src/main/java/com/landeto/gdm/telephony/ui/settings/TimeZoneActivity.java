/*
 * Hosts a time-zone picker and returns the choice to its caller. The fragment writes the checked
 * label into the public selectedTimeZone field and reads the starting zone from
 * getInitialTimeZone. Both the back button and the toolbar up button end in saveAndFinish, which
 * returns RESULT_OK with that label.
 */
package com.landeto.gdm.telephony.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.settings.BasePresenterActivity;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.ui.BasePresenter;

public class TimeZoneActivity extends BasePresenterActivity {

    /**
     * Holds the checked radio button's text, not a zone id. It is null until a button is checked.
     */
    public String selectedTimeZone;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(this.getString(R.string.time_zone_title));
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Tracks the label as an impression, then returns it under "selectedTimeZone".
     */
    private void saveAndFinish() {
        Intent data = new Intent();
        data.putExtra("selectedTimeZone", selectedTimeZone);

        AnalyticsTracker.getInstance().trackImpression(selectedTimeZone, "SelectedTimeZone");

        setResult(RESULT_OK, data);
        finish();
    }

    public String getInitialTimeZone() {
        Bundle extras = getIntent().getExtras();
        // Reads the launching intent's extras. The "timeZone" extra wins, and selectedTimeZone is
        // only the fallback.
        String timeZone = extras.getString("timeZone");
        return timeZone == null ? selectedTimeZone : timeZone;
    }

    @Override
    public void onBackPressed() {
        // saveAndFinish has already set the result and called finish before the default back
        // handling runs.
        saveAndFinish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

}
