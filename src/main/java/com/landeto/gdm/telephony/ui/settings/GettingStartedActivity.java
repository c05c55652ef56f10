/*
 * Shows a getting-started screen with a toolbar and a single button that opens
 * MakingCallsActivity. onCreate sets the button font, the click handler and the up button, then
 * ends the analytics timing for the settings getting-started path.
 */
package com.landeto.gdm.telephony.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.settings.BasePresenterActivity;
import app.ui.theme.AppFont;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.NavigationPath;
import com.landeto.gdm.telephony.ui.BasePresenter;
import com.landeto.gdm.telephony.ui.onboarding.MakingCallsActivity;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;

public class GettingStartedActivity extends BasePresenterActivity {

    public static int requestCode = 100;
    private AnalyticsTracker analytics = AnalyticsTracker.getInstance();

    /**
     * Started from the application context, with no extras.
     */
    private void startMakingCalls() {
        Intent intent = new Intent(getApplicationContext(), MakingCallsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getting_started);
        LinearLayout button = (LinearLayout) findViewById(R.id.getting_started_activity_button);
        GdmUXCoreFontTextView buttonText = (GdmUXCoreFontTextView) findViewById(R.id.getting_started_activity_button_text);
        // Only the label text gets the bold font; the surrounding LinearLayout takes the click.
        buttonText.setFont(AppFont.BOING_BOLD);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMakingCalls();
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.getting_started_activity_title));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Reported at the end of onCreate, after the views and toolbar are set up.
        analytics.endTiming(NavigationPath.Settings_GettingStarted);
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returns null, so this screen gives the base class no presenter.
        return null;
    }
}
