/*
 * Runs a benefit tour of ViewPager pages 0 to 3 with left and right arrow buttons, and records
 * analytics as the user moves through it. onCreate stores a CarouselPageListener in the data
 * binding and then calls its onPageSelected(0) by hand to log the first impression and set up the
 * arrows. Each page change updates the bound page data and arrow visibility, and compares the new
 * page with lastPosition to name the swipe direction. An arrow tap sets arrowTapped before it
 * changes the page, so that page change is not also logged as a swipe. Back steps to the previous
 * page until the first page is reached.
 */
package com.landeto.gdm.telephony.ui.carousel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.binding.CarouselFragmentBinding;
import app.ui.carousel.CarouselPageInfo;
import app.ui.carousel.CarouselPagerAdapter;

import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.ui.ConversationsMigrationActivity;
import com.landeto.gdm.telephony.ui.PhoneCallActivity;

import telemetry.Telemetry;

public class CarouselActivity extends PhoneCallActivity {

    /**
     * Holds the tour's page-change logic and the click handlers for the create-account and sign-in
     * buttons, and reads and writes the activity's lastPosition and arrowTapped fields.
     */
    public class CarouselPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // A position outside 0 to 3 leaves event empty, and an impression is still tracked
            // with that empty string.
            String event = "";
            switch(position) {
                case 0:
                    event = "planDetails";
                    break;
                case 1:
                    event = "voicemailTranscriptions";
                    break;
                case 2:
                    event = "customGreeting";
                    break;
                case 3:
                    event = "distinguishCalls";
                    break;
            }
            AnalyticsTracker.getInstance().trackImpression("benefitTour", event);

            String action = "";
            // The direction comes from the last page shown. For example, moving from page 2 to
            // page 1 gives rightSwipe and moving from 1 to 2 gives leftSwipe. An equal position
            // gives no action, as in the initial call with 0.
            if (position < lastPosition) {
                action = "rightSwipe";
            }
            else if (position > lastPosition) {
                action = "leftSwipe";
            }

            // After an arrow tap the arrow handler has already tracked leftArrow or rightArrow, so
            // no swipe is recorded for the same move.
            if (!action.isEmpty() && !arrowTapped) {
                AnalyticsTracker.getInstance().trackAction("benefitTour", action);
            }

            // The bound page data is built from the pager's current item, not from the position
            // argument.
            binding.setPageData(new CarouselPageInfo(viewPager.getCurrentItem()));
            updateArrows();
            lastPosition = position;
            // Cleared after every selection so that only the page change caused by the tap skips
            // swipe tracking.
            arrowTapped = false;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        public void onCreateAccountClick(View button) {
            Intent create = new Intent(CarouselActivity.this, ConversationsMigrationActivity.class);
            startActivity(create);
            AnalyticsTracker.getInstance().trackAction("landingPage", "createAccountTap");
        }

        public void onSignInClick(View button) {
            Intent signIn = new Intent(CarouselActivity.this, GdmAuthUiSignInActivity.class);
            startActivity(signIn);
            Telemetry.getInstance().trackEventWithSubtype("landingPage", "SignIn");
            AnalyticsTracker.getInstance().trackAction("landingPage", "signInTap");
        }
    }

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private CarouselFragmentBinding binding;
    private ImageView rightArrow;
    private ImageView leftArrow;
    /**
     * Starts at 0, so the manual onPageSelected(0) in onCreate logs no swipe.
     */
    private int lastPosition;
    private boolean arrowTapped;

    /**
     * Both arrows are shown first and then at most one is hidden. Page 0 hides the left arrow,
     * page 3 hides the right one, and the middle pages keep both.
     */
    protected void updateArrows() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);

        if (viewPager.getCurrentItem() == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        }

        else if (viewPager.getCurrentItem() == 3) {
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the listener that onCreate stored in the binding, so it is only valid after that
     * call.
     */
    CarouselPageListener getPageListener() {
        return binding.getCarouselData();
    }

    @Override
    public void onBackPressed() {
        // Back goes one page earlier. The default back behaviour runs only on the first page.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        }
        else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Telemetry.getInstance().trackEventWithSubtype("landingPage", "Launch");

        binding = DataBindingUtil.setContentView(this, R.layout.activity_carousel);
        // The listener must be in the binding before getPageListener is used further down.
        binding.setCarouselData(new CarouselPageListener());

        viewPager = (ViewPager) findViewById(R.id.carousel_pager);
        pagerAdapter = new CarouselPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        binding.setPageData(new CarouselPageInfo(viewPager.getCurrentItem()));

        rightArrow = (ImageView) findViewById(R.id.right_carousel_arrow_holder);
        leftArrow = (ImageView) findViewById(R.id.left_carousel_arrow_holder);

        // Runs after both arrows are found, because onPageSelected calls updateArrows, which uses
        // them.
        getPageListener().onPageSelected(0);

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance().trackAction("benefitTour", "leftArrow");
                // Set before setCurrentItem so that the page selection that follows sees the flag.
                arrowTapped = true;
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance().trackAction("benefitTour", "rightArrow");
                arrowTapped = true;
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the tour is shown fullscreen each time it returns to the
        // foreground.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
