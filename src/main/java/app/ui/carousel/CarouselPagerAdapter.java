package app.ui.carousel;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.a0_2;
import androidx.fragment.app.r_2;
import androidx.viewpager.widget.ViewPager;

public class CarouselPagerAdapter extends a0_2 {

    public CarouselPagerAdapter(r_2 fm) {
        super(fm);
    }

    /**
     * Fixed at 4. This must match PAGE_0 to PAGE_3 in CarouselPageInfo, because any other page
     * number maps to ERROR there.
     */
    @Override
    public int e() {
        return 4;
    }

    @Override
    public Fragment t(int position) {
        return CarouselPageFragment.newInstance(position);
    }

    public static void setIndicatorImage(ImageView imageView, int drawableId) {
        imageView.setImageResource(drawableId);
    }

    /**
     * g is called on the pager before the listener is passed to c.
     */
    public static void resetPageListener(ViewPager viewPager, ViewPager.j_2 listener) {
        viewPager.g();
        viewPager.c(listener);
    }
}
