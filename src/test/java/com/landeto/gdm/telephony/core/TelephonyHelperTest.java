/*
 * Checks that TelephonyHelper reads the line-1 number from the system TelephonyManager, giving an
 * empty string while none is set.
 */
package com.landeto.gdm.telephony.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's own number, as SetNumberActivity reads it to link it. */
@RunWith(RobolectricTestRunner.class)
public class TelephonyHelperTest {
    @Test
    public void readsTheDeviceNumberAndGivesEmptyWhenUnknown() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyHelper.init(app);
        assertEquals("", TelephonyHelper.getInstance().getPhoneNumber());

        // The number is set on the shadow after init and is still read, so the helper looks it up
        // on each call rather than keeping the value from init.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("4805550100");
        assertEquals("4805550100", TelephonyHelper.getInstance().getPhoneNumber());
    }
}
