/*
 * Builds a tour screen, posts a Defaults value on the quinaryOptions bus, and checks the redirect:
 * the open screen starts the update screen and finishes, and a tour screen built afterwards, with
 * no second post, does the same during setup.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.config.OptionsHolder;
import app.util2.NavigationHelper;

import com.landeto.gdm.telephony.SmartlineUpdateActivity;
import com.landeto.gdm.telephony.ui.carousel.CarouselActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The forced-update signal sends the open screen to the update screen, and later screens too. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {
    /** The signal's redirect is static (for the process): later tests start without it, as a new process would. */
    @org.junit.After
    public void tearDown() {
        // Runs after every test, pass or fail, since @After runs either way.
        RedirectingActivity.redirectEnabled = false;
    }

    @Test
    public void defaultsSignalRedirectsOpenAndLaterScreensToUpdate() {
        CarouselActivity tour = Robolectric.buildActivity(CarouselActivity.class).setup().get();

        OptionsHolder.getInstance().quinaryOptions.post(new NavigationHelper.Defaults());
        // The post is handled on the main looper; idling runs it before the checks.
        ShadowLooper.idleMainLooper();

        Intent update = shadowOf(tour).getNextStartedActivity();
        assertEquals(SmartlineUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(tour.isFinishing());
        Robolectric.buildActivity(SmartlineUpdateActivity.class, update).setup();

        CarouselActivity later = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        // No post precedes this build, so this redirect comes from the state the first post left.
        assertEquals(SmartlineUpdateActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
