/*
 * Lets the user pick one of the Environment enum values from a spinner, starting on the value
 * EnvironmentStore currently holds. Picking a different entry either switches right away or, when
 * AccountStore reports a current session, first asks for confirmation in a dialog; declining or
 * cancelling puts the spinner back on the stored entry. A switch writes the new environment to
 * EnvironmentStore, shows the progress container, calls TelephonyApp.clearSession and, one second
 * later, TelephonyApp.restart. The listener is attached in a posted runnable, after the starting
 * selection has been set in code.
 */
package com.landeto.gdm.telephony.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landeto.gdm.auth.persistence.AccountStore;
import log.Logger2;
import log.LoggerFactory;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.Environment;
import com.landeto.gdm.telephony.core.EnvironmentStore;
import app.ui.theme.AppFont;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;

public class EnvironmentActivity extends AppCompatActivity {

    Logger2 logger = LoggerFactory.getLogger(EnvironmentActivity.class);

    GdmUXCoreFontTextView environmentText;
    Spinner environmentSpinner;
    LinearLayout progressContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.environment_title);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        environmentText = (GdmUXCoreFontTextView) findViewById(R.id.environment_text);
        environmentSpinner = (Spinner) findViewById(R.id.environment_spinner);
        progressContainer = (LinearLayout) findViewById(R.id.update_environment_progress_container);

        environmentText.setFont(AppFont.BOING_BOLD);

        // Spinner positions follow the declaration order of values(), so position i in the adapter
        // always maps back to environments[i] in the listener.
        final Environment[] environments = Environment.values();
        final String[] environmentStrings = new String[environments.length];

        // Stays 0 when no constant equals the stored environment; for example, with three
        // constants and the third one stored, the loop ends with currentEnvironment at 2.
        int currentEnvironment = 0;
        for (int i = 0; i < environments.length; i++) {
            environmentStrings[i] = environments[i].toString();
            if (environments[i] == EnvironmentStore.getInstance().getEnvironment()) {
                currentEnvironment = i;
            }
        }
        // A final copy is needed so the anonymous listeners can capture it; it is never updated,
        // so every comparison is against the environment stored when the activity was created.
        final int storedPosition = currentEnvironment;
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, environmentStrings);

        environmentSpinner.setAdapter(adapter);
        // The false argument turns off the selection animation for this starting position.
        environmentSpinner.setSelection(currentEnvironment, false);
        // The listener is attached after layout so the initial selection does not trigger a switch
        environmentSpinner.post(new Runnable() {
            public void run() {
                environmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                        // Re-selecting the stored entry does nothing, which also covers the reset
                        // done by the dialog's negative and cancel handlers, so restoring the
                        // selection does not open the dialog again.
                        if (position == storedPosition) {
                            return;
                        }

                        if (AccountStore.getInstance().getCurrentSession() != null) {
                            new AlertDialog.Builder(EnvironmentActivity.this)
                                    .setMessage(R.string.environment_logout)
                                    .setPositiveButton(R.string.environment_logout_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // position is final so this handler switches to the
                                            // entry chosen when the dialog opened.
                                            switchEnvironment(environments[position]);
                                        }
                                    })
                                    .setNegativeButton(R.string.environment_logout_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Restores the spinner to the environment that is
                                            // still stored; the resulting selection callback ends
                                            // at the early return above.
                                            environmentSpinner.setSelection(storedPosition);
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialogInterface) {
                                            // Dismissing the dialog without a button is treated
                                            // the same as the negative button.
                                            environmentSpinner.setSelection(storedPosition);
                                        }
                                    })
                                    .show();
                        } else {
                            switchEnvironment(environments[position]);
                        }

                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back key.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void switchEnvironment(Environment environment) {
        // The new environment is written to EnvironmentStore before the session is cleared and the
        // restart is scheduled.
        EnvironmentStore.getInstance().setEnvironment(environment);

        // The progress container stays visible from here until the delayed restart runs.
        progressContainer.setVisibility(View.VISIBLE);

        TelephonyApp.clearSession();

        // Posted on the progress container with a 1000 ms delay, passing "environment_change" as
        // the restart argument.
        progressContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                TelephonyApp.restart("environment_change");
            }
        }, 1000L);
    }

}
