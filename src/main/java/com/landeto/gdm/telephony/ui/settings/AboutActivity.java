/*
 * Shows a settings screen with a vertical list filled by AboutAdapter, separated by drawn
 * dividers, under a toolbar with an up button. While started, the activity listens on the default
 * EventBus and redraws the whole list for each DataChangedEvent; registering in onStart and
 * unregistering in onStop bound that window.
 */
package com.landeto.gdm.telephony.ui.settings;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import settings.AboutAdapter;
import app.settings.BasePresenterActivity;
import decoration.DividerDecoration;
import com.landeto.gdm.smartline.R;
import de.greenrobot.event.EventBus;
import com.landeto.gdm.telephony.ui.BasePresenter;
import model.DataChangedEvent;

public class AboutActivity extends BasePresenterActivity{

    private AboutAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        RecyclerView list = findViewById(R.id.aboutActivity_List);
        adapter = new AboutAdapter(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerDecoration(this, R.drawable.divider));
        list.setAdapter(adapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Activity_about_title);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * EventBus calls this for each posted DataChangedEvent while the activity is registered, and
     * it rebinds every row rather than a single item.
     */
    public void onEvent(DataChangedEvent dataChangedEvent) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so no events reach the list after the screen
        // stops.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns null, so this screen gives the base class no presenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
