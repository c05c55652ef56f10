/*
 * Declares the binding for a summary item layout: a reference to the root LinearLayout and a page
 * info value. The subclass supplies the setter for that value, which drives the item's contents.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import app.ui.carousel.CarouselPageInfo;

public abstract class ItemSummaryBinding extends ViewDataBinding {
  public final LinearLayout rootLayout;

  protected CarouselPageInfo mPageData;

  protected ItemSummaryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
  }

  public abstract void setPageData(CarouselPageInfo pageData);

}
