/*
 * Checks three AppPreferences behaviours on Robolectric's application: unread counts kept per
 * thread, the onboarding step stack, and what clearUserData keeps. Every test reads the singleton
 * from getInstance, which needs init to have run first, so setUp calls it before each test.
 */
package com.landeto.gdm.telephony.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import onboarding.OnBoardingStepType;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Before
    public void setUp() {
        // init binds the singleton to the Robolectric application; getInstance is only called
        // after it.
        AppPreferences.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void unreadCountsDefaultToZeroAndClearPerThread() {
        AppPreferences prefs = AppPreferences.getInstance();
        // A thread with nothing stored gives -1 for its notification id rather than zero.
        assertEquals(-1, prefs.getNotificationId("t1"));
        prefs.setUnreadMsg("t1", 2);
        prefs.setUnreadMsg("t2", 5);
        // Clears only t1, so t1 reads 0 while t2 still reads 5.
        prefs.clearUnreadCounts("t1");
        assertEquals(0, prefs.getUnreadMsg("t1"));
        assertEquals(5, prefs.getUnreadMsg("t2"));
    }

    @Test
    public void onboardingBackStackPopsInReverseOrder() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.pushOnboardingStep(OnBoardingStepType.LOGIN_STEP);
        prefs.pushOnboardingStep(OnBoardingStepType.ENTER_EMAIL);
        assertEquals(OnBoardingStepType.ENTER_EMAIL, prefs.popOnboardingStep());
        assertEquals(OnBoardingStepType.LOGIN_STEP, prefs.popOnboardingStep());
        // Popping the now-empty stack gives null rather than throwing.
        assertNull(prefs.popOnboardingStep());
    }

    @Test
    public void clearUserDataKeepsTheDeviceId() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setFakeUuid("device-1");
        prefs.setDevicePhoneNumber("+15551234567");
        // clearUserData drops the device phone number but keeps the fake UUID, so the device id
        // outlives the user's data.
        prefs.clearUserData();
        assertNull(prefs.getDevicePhoneNumber());
        assertEquals("device-1", prefs.getFakeUuid());
    }
}
