/*
 * Starts AboutActivity, lays out its list by hand and checks its two rows. The first holds the
 * version name and the second a build number that must match the installed package's versionCode.
 */
package com.landeto.gdm.telephony.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen opens from its intent and lists the installed version and build. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsInstalledVersion() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.toolbar).getHeight() > 0); // the list leaves the toolbar room
        RecyclerView list = activity.findViewById(R.id.aboutActivity_List);
        // Measure specs of zero are UNSPECIFIED; the layout then forces a 1000 by 1000 box so both
        // rows get bound.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);

        assertEquals(2, list.getChildCount());
        assertEquals("Version", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // The version name is compared as a literal, while the build row is checked against the
        // package manager below.
        assertEquals("4.36.14", ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        TextView build = list.getChildAt(1).findViewById(android.R.id.text2);
        int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        assertEquals(String.valueOf(installed), build.getText().toString());
    }
}
