package com.landeto.gdm.telephony.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeto.gdm.smartline.R;

import app.contacts.ContactsFragment;
import app.keypad.KeypadFragment;
import app.settings.SettingsFragment;
import app.telephony.compose.TimelineThreadsFragment;

/**
 * The main screen: a bottom bar over one content host showing the threads, contacts, dial pad or
 * settings fragment. Started with ARG_NUMBER (a thread's call action), it opens the dial pad with
 * that number; otherwise the threads.
 */
public class ContentActivity2 extends PhoneCallActivity {
    public static final String ARG_NUMBER = "ARG_NUMBER";

    private BottomNavigationView navigation;
    private View contentHost;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        contentHost = findViewById(R.id.content_host);
        navigation = findViewById(R.id.content_navigation);
        navigation.setOnItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        navigation.setSelectedItemId(getIntent().getStringExtra(ARG_NUMBER) != null ? R.id.content_tab_keypad : R.id.content_tab_threads);
    }

    private void showTab(int tabId) {
        if (tabId == R.id.content_tab_contacts) {
            currentFragment = ContactsFragment.newInstance(true);
        } else if (tabId == R.id.content_tab_keypad) {
            currentFragment = KeypadFragment.newInstance(getIntent().getStringExtra(ARG_NUMBER));
        } else if (tabId == R.id.content_tab_settings) {
            currentFragment = new SettingsFragment();
        } else {
            currentFragment = new TimelineThreadsFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_host, currentFragment).commit();
    }

    /**
     * True when fragment is the one the content host shows now.
     */
    public boolean isCurrentFragment(Fragment fragment) {
        return fragment != null && fragment == currentFragment;
    }

    /**
     * Brings the content host and its bar back into view (after a fragment covered them).
     */
    public void showContentHost() {
        contentHost.setVisibility(View.VISIBLE);
        navigation.setVisibility(View.VISIBLE);
    }
}
