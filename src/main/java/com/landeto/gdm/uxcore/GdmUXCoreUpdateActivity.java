/*
 * Shows an upgrade prompt whose main text puts the static version field into a string resource.
 * The upgrade button opens the store through StoreLauncher and then finishes the activity, and the
 * close link only finishes it. Both click listeners are registered through
 * ViewInstrumentation.setOnClickListener.
 */
package com.landeto.gdm.uxcore;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landeto.gdm.resources.GdmResources.IdResources;
import com.landeto.gdm.resources.GdmResources.LayoutResources;
import com.landeto.gdm.resources.GdmResources.StringResources;
import com.landeto.gdm.shared.util.StoreLauncher;
import app.ui.theme.AppFont;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import app.ui.theme.AppFont;

@Instrumented
public class GdmUXCoreUpdateActivity extends AppCompatActivity {

    /**
     * Static and read only in onCreate, so it has to be assigned before this activity is created
     * for the text to show the intended version.
     */
    public static String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_upgrade);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        LinearLayout buttonCall = (LinearLayout) findViewById(IdResources.accountErrorActivity_buttonCall);

        GdmUXCoreFontTextView upgradeHeaderText = (GdmUXCoreFontTextView) findViewById(IdResources.upgrade_text);
        GdmUXCoreFontTextView upgradeButtonText = (GdmUXCoreFontTextView) findViewById(IdResources.button_text);
        GdmUXCoreFontTextView closeAppLink = (GdmUXCoreFontTextView) findViewById(IdResources.close_app_link);

        TextView versionText = (TextView) findViewById(IdResources.upgrade_main_text);
        // version is passed as the only format argument to the upgrade_main_text string.
        versionText.setText(String.format(getString(StringResources.upgrade_main_text), version));

        upgradeButtonText.setFont(AppFont.BOING_BLACK);
        upgradeHeaderText.setFont(AppFont.BOING_BLACK);
        closeAppLink.setFont(AppFont.BOING_BLACK);

        setSupportActionBar(toolbar);

        View.OnClickListener callListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is launched before finish, so this prompt is removed from the back
                // stack after the user leaves for the store.
                StoreLauncher.launch(GdmUXCoreUpdateActivity.this);

                finish();
            }

        };
        // A LinearLayout is always a View, so a non-null button gets its listener through
        // ViewInstrumentation.setOnClickListener.
        if (buttonCall instanceof View) {
            ViewInstrumentation.setOnClickListener((View) buttonCall, callListener);
        } else {
            buttonCall.setOnClickListener(callListener);
        }

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // The same check applies to the close link, a GdmUXCoreFontTextView cast to View, so it
        // also registers through ViewInstrumentation.
        if (closeAppLink instanceof View) {
            ViewInstrumentation.setOnClickListener((View) closeAppLink, closeListener);
        } else {
            closeAppLink.setOnClickListener(closeListener);
        }
    }

}
