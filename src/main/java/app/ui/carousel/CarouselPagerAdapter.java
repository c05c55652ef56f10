/*
 * Supplies the carousel pages to a ViewPager, creating one CarouselPageFragment per position, and
 * adds static helpers for the page indicator and the page-change listener.
 */
package app.ui.carousel;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

public class CarouselPagerAdapter extends FragmentPagerAdapter {

    public CarouselPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Four pages, positions 0 to 3, matching PAGE_0 to PAGE_3 in CarouselPageInfo.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        return CarouselPageFragment.newInstance(position);
    }

    public static void setIndicatorImage(ImageView imageView, int drawableId) {
        imageView.setImageResource(drawableId);
    }

    /**
     * clearOnPageChangeListeners is called on the pager before the listener is added.
     */
    public static void resetPageListener(ViewPager viewPager, ViewPager.OnPageChangeListener listener) {
        // Clearing first leaves the given listener as the only one, so repeated calls do not stack
        // listeners.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(listener);
    }
}
