/*
 * Holds typed references to the views of the carousel screen layout, plus the two values bound to
 * it: a page listener and the current page's info. The setters for those values are supplied by
 * the subclass, which stores them and schedules a rebind. This class only keeps the view
 * references handed to its constructor and exposes the listener through a getter. The view fields
 * are final, so they stay fixed for the life of the binding.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.landeto.gdm.telephony.ui.carousel.CarouselActivity;
import com.landeto.gdm.uxcore.GdmUXCoreFontButton;

import app.ui.carousel.CarouselPageInfo;

public abstract class CarouselFragmentBinding extends ViewDataBinding {
  public final LinearLayout buttonContainer;

  public final LinearLayout carouselImages;

  public final LinearLayout indicatorContainer;

  public final ImageView pageIndicator;

  public final ViewPager pager;

  public final Guideline endOfButtonsGuideline;

  public final Guideline endOfCarouselGuideline;

  public final Guideline endOfGreetingGuideline;

  public final Guideline endOfIndicatorsGuideline;

  public final Guideline middleOfCarouselGuideline;

  public final Guideline startOfCarouselGuideline;

  public final Guideline topOfContainerGuideline;

  public final ImageView leftArrow;

  public final GdmUXCoreFontButton actionButton;

  public final ImageView rightArrow;

  public final TextView skipLink;

  public final TextView titleText;

  /**
   * Set only through setCarouselData in the subclass. Read by the getter below and by the subclass
   * when it wires the pager and the two click handlers.
   */
  protected CarouselActivity.CarouselPageListener mCarouselData;

  /**
   * Info for the page currently shown. It is stored by setPageData and read when the indicator
   * image, its tag and its description are rebound.
   */
  protected CarouselPageInfo mPageData;

  /**
   * The parameters come in a different order from the field declarations, starting with
   * indicatorContainer. Callers must pass views in this parameter order, not the field order.
   */
  protected CarouselFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout indicatorContainer, LinearLayout buttonContainer, LinearLayout carouselImages,
      ImageView pageIndicator, ViewPager pager, Guideline endOfButtonsGuideline,
      Guideline endOfCarouselGuideline, Guideline endOfGreetingGuideline,
      Guideline endOfIndicatorsGuideline, Guideline middleOfCarouselGuideline,
      Guideline startOfCarouselGuideline, Guideline topOfContainerGuideline,
      ImageView leftArrow, GdmUXCoreFontButton actionButton, ImageView rightArrow,
      TextView skipLink, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonContainer = buttonContainer;
    this.carouselImages = carouselImages;
    this.indicatorContainer = indicatorContainer;
    this.pageIndicator = pageIndicator;
    this.pager = pager;
    this.endOfButtonsGuideline = endOfButtonsGuideline;
    this.endOfCarouselGuideline = endOfCarouselGuideline;
    this.endOfGreetingGuideline = endOfGreetingGuideline;
    this.endOfIndicatorsGuideline = endOfIndicatorsGuideline;
    this.middleOfCarouselGuideline = middleOfCarouselGuideline;
    this.startOfCarouselGuideline = startOfCarouselGuideline;
    this.topOfContainerGuideline = topOfContainerGuideline;
    this.leftArrow = leftArrow;
    this.actionButton = actionButton;
    this.rightArrow = rightArrow;
    this.skipLink = skipLink;
    this.titleText = titleText;
  }

  public abstract void setCarouselData(CarouselActivity.CarouselPageListener carouselData);

  public CarouselActivity.CarouselPageListener getCarouselData() {
    return mCarouselData;
  }

  public abstract void setPageData(CarouselPageInfo pageData);

}
