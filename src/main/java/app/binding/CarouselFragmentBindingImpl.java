/*
 * Binds the carousel layout by locating its views once and then pushing page info and listener
 * values into them on demand. Each setter records which value changed as a bit in mDirtyFlags and
 * requests a rebind. executeBindings later takes and clears those bits under the lock and updates
 * only the views whose inputs changed. Page info drives the indicator image, its tag and its
 * spoken description; the listener drives the pager's page listener and the click handlers of the
 * action button and skip link. invalidateAll sets a bit that both update masks include, so a full
 * rebind touches everything.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.landeto.gdm.telephony.ui.carousel.CarouselActivity;

import app.ui.carousel.CarouselPagerAdapter;
import app.ui.carousel.CarouselPageInfo;

public class CarouselFragmentBindingImpl extends CarouselFragmentBinding  {

    /**
     * Maps layout ids to slots 5 through 16 of the 17-slot binding array. Slots 0 through 4 are
     * not listed here and are found by binding tags instead, which is why those views have their
     * tags cleared in the constructor.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.landeto.gdm.smartline.R.id.guideline_top_of_container, 5);
        sViewsWithIds.put(com.landeto.gdm.smartline.R.id.guideline_end_of_greeting, 6);
        sViewsWithIds.put(com.landeto.gdm.smartline.R.id.guideline_start_of_carousel, 7);
        sViewsWithIds.put(com.landeto.gdm.smartline.R.id.guideline_middle_of_carousel, 8);
        sViewsWithIds.put(com.landeto.gdm.smartline.R.id.guideline_end_of_carousel, 9);
        sViewsWithIds.put(com.landeto.gdm.smartline.R.id.guideline_end_of_indicators, 10);
        sViewsWithIds.put(com.landeto.gdm.smartline.R.id.guideline_end_of_buttons_container, 11);
        sViewsWithIds.put(com.landeto.gdm.smartline.R.id.title_text_view, 12);
        sViewsWithIds.put(com.landeto.gdm.smartline.R.id.carousel_images, 13);
        sViewsWithIds.put(com.landeto.gdm.smartline.R.id.left_carousel_arrow_holder, 14);
        sViewsWithIds.put(com.landeto.gdm.smartline.R.id.right_carousel_arrow_holder, 15);
        sViewsWithIds.put(com.landeto.gdm.smartline.R.id.carousel_button_container, 16);
    }
    // cached click listeners, reused across rebinds
    private ContinueClickListener mContinueClickListener;
    private SkipClickListener mSkipClickListener;
    /**
     * Bit set of pending changes, using the flag mapping at the end. It starts as all ones, and
     * the constructor's call to invalidateAll narrows it to the invalidateAll bit 0x4.
     */
    private long mDirtyFlags = -1L;

    public CarouselFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated tree once and fills a 17-element array, one slot per view
        // this binding knows. The private constructor then casts each slot to its view type; slot
        // 0, the root, becomes indicatorContainer.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, null, sViewsWithIds));
    }
    private CarouselFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.ImageView) bindings[2]
            , (androidx.viewpager.widget.ViewPager) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.widget.ImageView) bindings[14]
            , (com.landeto.gdm.uxcore.GdmUXCoreFontButton) bindings[3]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[12]
            );
        // Clears the binding tags now that the views have been matched. The indicator's tag is
        // later set to its image id during each page rebind.
        this.indicatorContainer.setTag(null);
        this.pageIndicator.setTag(null);
        this.pager.setTag(null);
        this.actionButton.setTag(null);
        this.skipLink.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so the views reflect whatever values are set before it
        // runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any change bit is still unapplied, including right after construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setCarouselData(CarouselActivity.CarouselPageListener CarouselData) {
        this.mCarouselData = CarouselData;
        synchronized(this) {
            // Bit 0x2 selects only the listener block in executeBindings; views driven by page
            // info are left alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setPageData(CarouselPageInfo PageData) {
        this.mPageData = PageData;
        synchronized(this) {
            // Bit 0x1 selects only the page block. For example, flags 0x1 & 0x5 = 0x1 runs it,
            // while 0x1 & 0x6 = 0 skips the listener wiring.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 1 and 2 match the ids the two setters pass to notifyPropertyChanged. Any other id
        // returns false, so the caller knows this layout has no such variable.
        if (variableId == 1) {
            setCarouselData((CarouselActivity.CarouselPageListener) variable);
            return true;
        }
        if (variableId == 2) {
            setPageData((CarouselPageInfo) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (the local field count is 0), so a field change never
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared together under the lock. A setter running during the
        // bind therefore sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String pageDataPageFragmentNum = null;
        int pageDataIndicatorId = 0;
        java.lang.String pageDataPageDescription = null;
        ContinueClickListener carouselDataOnCreateAccountClickAndroidViewViewOnClickListener = null;
        SkipClickListener carouselDataOnSignInClickAndroidViewViewOnClickListener = null;
        CarouselPageInfo pageData = mPageData;
        CarouselActivity.CarouselPageListener carouselData = mCarouselData;

        if ((dirtyFlags & 0x5L) != 0) {



                // Without page info, the indicator id stays 0 and the page number stays null.
                if (pageData != null) {
                    pageDataPageFragmentNum = pageData.getPageNum();
                    pageDataIndicatorId = pageData.getIndicatorId();
                }
                // The total is fixed at four pages: a page number of "2" yields "Page 2 of 4".
                pageDataPageDescription = ("Page " + pageDataPageFragmentNum) + " of 4";
        }
        if ((dirtyFlags & 0x6L) != 0) {
                // Listeners are built only for a non-null carousel. Otherwise both stay null, and
                // the views below have their click handlers removed.
                if (carouselData != null) {
                    if (mContinueClickListener == null) {
                        mContinueClickListener = new ContinueClickListener();
                    }
                    // withCarousel points the cached listener at the new target and returns it, so
                    // one instance per button serves every rebind.
                    carouselDataOnCreateAccountClickAndroidViewViewOnClickListener = mContinueClickListener.withCarousel(carouselData);
                    if (mSkipClickListener == null) {
                        mSkipClickListener = new SkipClickListener();
                    }
                    carouselDataOnSignInClickAndroidViewViewOnClickListener = mSkipClickListener.withCarousel(carouselData);
                }
        }
        // batch finished

        if ((dirtyFlags & 0x5L) != 0) {
            if (getBuildSdkInt() >= 4) {
                this.pageIndicator.setContentDescription(pageDataPageDescription);
            }
            // The indicator image is applied through the adapter's static helper, and the tag then
            // holds the same id.
            CarouselPagerAdapter.setIndicatorImage(this.pageIndicator, pageDataIndicatorId);
            this.pageIndicator.setTag(pageDataIndicatorId);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // This runs even when carouselData is null, in which case null is passed on to the
            // adapter helper.
            CarouselPagerAdapter.resetPageListener(this.pager, carouselData);
            this.actionButton.setOnClickListener(carouselDataOnCreateAccountClickAndroidViewViewOnClickListener);
            this.skipLink.setOnClickListener(carouselDataOnSignInClickAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class ContinueClickListener implements android.view.View.OnClickListener{
        private CarouselActivity.CarouselPageListener carousel;

        /**
         * Returns null for a null carousel, so the result can go straight to setOnClickListener to
         * clear the handler.
         */
        public ContinueClickListener withCarousel(CarouselActivity.CarouselPageListener carousel) {
            this.carousel = carousel;
            return carousel == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the tapped view to the carousel listener's create-account handler. An
            // instance is handed out only while carousel is non-null.
            carousel.onCreateAccountClick(arg0);
        }
    }
    public static class SkipClickListener implements android.view.View.OnClickListener{
        private CarouselActivity.CarouselPageListener carousel;

        public SkipClickListener withCarousel(CarouselActivity.CarouselPageListener carousel) {
            this.carousel = carousel;
            return carousel == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the tapped view to the sign-in handler of the current carousel listener.
            carousel.onSignInClick(arg0);
        }
    }

}
// flag mapping
//   flag 0 (0x1L): pageData
//   flag 1 (0x2L): carouselData
//   flag 2 (0x4L): invalidateAll
// end
