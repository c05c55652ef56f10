/*
 * Binds one page info value to a summary row made of an icon, a title and a description inside the
 * root layout. setPageData marks bit 0x1 and requests a rebind. executeBindings then clears the
 * flags and, when bit 0x1 or the invalidateAll bit 0x2 is set, reads the body, image and header
 * resource ids from the page info and applies them to the three views.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.ui.carousel.CarouselPagerAdapter;
import app.ui.carousel.CarouselPageInfo;

public class ItemSummaryBindingImpl extends ItemSummaryBinding  {

    private static final SparseIntArray sViewsWithIds;
    static {
        // There is no id table: all four views are found by their binding tags and fill slots 0 to
        // 3.
        sViewsWithIds = null;
    }
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.ImageView statusIcon;
    private final android.widget.TextView titleText;
    private final android.widget.TextView descriptionText;

    public ItemSummaryBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ItemSummaryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            );
        this.rootLayout.setTag(null);
        // These views have no public field in the parent type, so they are held privately here,
        // with their binding tags cleared after lookup.
        this.statusIcon = (android.widget.ImageView) bindings[1];
        this.statusIcon.setTag(null);
        this.titleText = (android.widget.TextView) bindings[2];
        this.titleText.setTag(null);
        this.descriptionText = (android.widget.TextView) bindings[3];
        this.descriptionText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full rebind; the mask 0x3 in executeBindings includes it
                // alongside the page info bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPageData(CarouselPageInfo PageData) {
        this.mPageData = PageData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 2 is accepted, the same id this setter reports through notifyPropertyChanged.
        if (variableId == 2) {
            setPageData((CarouselPageInfo) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a concurrent setPageData
            // schedules a fresh pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int pageDataTitleId = 0;
        int pageDataIconId = 0;
        CarouselPageInfo pageData = mPageData;
        int pageDataDescriptionId = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // When pageData is null, all three ids remain 0 and are still applied below.
                if (pageData != null) {
                    // read pageData.getBodyId()
                    pageDataDescriptionId = pageData.getBodyId();
                    // read pageData.getImageId()
                    pageDataIconId = pageData.getImageId();
                    // read pageData.getHeaderId()
                    pageDataTitleId = pageData.getHeaderId();

                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            CarouselPagerAdapter.setIndicatorImage(this.statusIcon, pageDataIconId);
            // The icon's tag records the image id just applied.
            this.statusIcon.setTag(pageDataIconId);
            this.titleText.setText(pageDataTitleId);
            this.descriptionText.setText(pageDataDescriptionId);
        }
    }

}
// flag mapping
//   flag 0 (0x1L): pageData
//   flag 1 (0x2L): invalidateAll
// end
