/*
 * Puts PaymentMethodAdapter into a real RecyclerView with two PaymentData entries and lays it out
 * by hand so rows exist. It then taps the second row and lays out again. The listener passed to
 * the adapter collects each picked URI, and after the tap the check mark must have moved from row
 * 0 to row 1.
 */
package com.landeto.gdm.telephony.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The add-payment step's list: the first instrument starts checked; a tap checks another and hands its URI on. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodAdapterTest {
    @Test
    public void tapSelectsInstrumentAndMovesCheckMark() {
        List<String> picked = new ArrayList<>();
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // The third PaymentData argument marks the starting selection; the second entry's expiry
        // is just "Exp ", and its expiry view is expected to be hidden.
        list.setAdapter(new PaymentMethodAdapter(Arrays.asList(
                new PaymentData("Visa ending with 1111", "Exp 01/30", true, "pi-1"),
                new PaymentData("Checking ending with 2222", "Exp ", false, "pi-2")),
                (title, expiration, uri) -> picked.add(uri)));
        layout(list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.checkMark).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.credit_exp).getVisibility());

        list.getChildAt(1).performClick();
        // A second layout binds the rows again after the tap, so the check marks show the new
        // selection.
        layout(list);

        assertEquals(Arrays.asList("pi-2"), picked);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.checkMark).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checkMark).getVisibility());
    }

    private static void layout(RecyclerView list) {
        // RecyclerView creates no rows until it is measured and laid out; an exact 1080 by 1920
        // box leaves room for both.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
