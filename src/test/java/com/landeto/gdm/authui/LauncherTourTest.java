/*
 * Starts GdmLauncherActivity with no session, follows the intent it fires into CarouselActivity,
 * and checks the pager's page count, the arrow visibility at both ends and which screens its two
 * buttons start.
 */
package com.landeto.gdm.authui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.ui.ConversationsMigrationActivity;
import com.landeto.gdm.telephony.ui.carousel.CarouselActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** With no stored session the launcher opens the four-page tour, whose two buttons lead on. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTourTest {
    @Test
    public void noSessionOpensTourWhoseButtonsLeadToCreateAccountAndSignIn() {
        GdmLauncherActivity launcher = Robolectric.buildActivity(GdmLauncherActivity.class).setup().get();
        // getNextStartedActivity consumes the recorded intent; the same intent is then used to
        // build the tour screen itself.
        Intent tourIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CarouselActivity.class.getName(), tourIntent.getComponent().getClassName());

        CarouselActivity tour = Robolectric.buildActivity(CarouselActivity.class, tourIntent).setup().get();
        ViewPager pager = tour.findViewById(R.id.carousel_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // On the first page the left arrow is hidden; after moving to index 3, the last of the
        // four pages, the right arrow is hidden.
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.left_carousel_arrow_holder).getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.right_carousel_arrow_holder).getVisibility());

        ViewGroup buttons = tour.findViewById(R.id.carousel_button_container);
        // Each click records one started intent, read off in the same order: the first child
        // starts ConversationsMigrationActivity, the second GdmAuthUiSignInActivity.
        buttons.getChildAt(0).performClick();
        assertEquals(ConversationsMigrationActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(1).performClick();
        assertEquals(GdmAuthUiSignInActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
    }
}
