/*
 * Names the offering screen's view ids; each constant is copied from its generated R.id field when
 * the class initialises, and the class holds only these fields.
 */
package views;

import com.landeto.gdm.smartline.R;

/** View ids of the product offering screen. */
public final class ViewIds {

    public static final int bulletList = R.id.offering_bullet_list;
    public static final int linkStatus = R.id.offering_link_status;
    public static final int priceText = R.id.offering_price_text;
    public static final int progress = R.id.offering_progress;
    public static final int purchaseButton = R.id.offering_purchase_button;
    public static final int status = R.id.offering_status;
    public static final int subtitle = R.id.offering_subtitle;
    public static final int toolbar = R.id.offering_toolbar;
    public static final int toolbarTitle = R.id.offering_toolbar_title;
}
