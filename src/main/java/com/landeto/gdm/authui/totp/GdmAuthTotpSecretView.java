/*
 * Shows one TOTP row in a LinearLayout. The constructors inflate the row's content into the
 * layout, and bindViews caches its child views, which TotpListAdapter fills through the
 * package-private getters. Delete mode depends on a flag and on the radio's visibility.
 * setDisplayDeleteRadioButton shows or hides the radio. getMarkedForDelete reports a check only
 * while the radio is visible.
 */
package com.landeto.gdm.authui.totp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;

import resources.ids.IdRes;
import resources.ids.LayoutRes;

/**
 * Just a view to present a TOTP secret.
 */
public class GdmAuthTotpSecretView extends LinearLayout {


	/**
	 * Inflate a secret view for the given parent without attaching it.
	 * @param viewGroup  parent
	 * @return Returns the newly inflated GdmAuthTotpSecretView instance.
	 */
	public static GdmAuthTotpSecretView inflate2(final ViewGroup viewGroup) {
		// Passing false means the parent only supplies layout params, and the list view attaches
		// the row itself. The cast requires the root of totp_secret_item to be this class.
		final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		return (GdmAuthTotpSecretView) inflater.inflate(LayoutRes.totp_secret_item, viewGroup, false);
	}

	public GdmAuthTotpSecretView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GdmAuthTotpSecretView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// With attachToRoot set to true, the content's views become children of this layout, so
		// the findViewById calls in bindViews can find them.
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(LayoutRes.totp_secret_content, this, true);

		// This runs after the field initializers, so displayDeleteRadioButton is still false here
		// and a new row starts with its radio gone.
		bindViews();
	}

	/**
	 * Look up the child views and apply the current delete button visibility.
	 */
	private void bindViews() {
		deleteRadioButton = (RadioButton)findViewById(IdRes.totp_delete_radio);
		copyView = (TextView)findViewById(IdRes.totp_copy);
		customerNameView = (TextView)findViewById(IdRes.totp_customer_name);
		shopperIdView = (TextView)findViewById(IdRes.totp_shopper_id);
		progressBar = (ProgressBar)findViewById(IdRes.totp_progress);
		codeView = (GdmUXCoreFontTextView)findViewById(IdRes.totp_code);
		if(deleteRadioButton != null) {
			deleteRadioButton.setVisibility(this.displayDeleteRadioButton ? View.VISIBLE : View.GONE);
		}
	}

	

	public void setDisplayDeleteRadioButton(boolean display) {
		this.displayDeleteRadioButton = display;

		// The flag and the visibility are written together so they stay in agreement.
		deleteRadioButton.setVisibility(display ? View.VISIBLE : View.GONE);

		invalidate();
	}

	public boolean getMarkedForDelete() {
		// In delete mode a checked radio returns true. After leaving delete mode the same checked
		// radio is GONE and returns false.
		return (deleteRadioButton.getVisibility() == View.VISIBLE) ? deleteRadioButton.isChecked() : false;
	}

	TextView getCustomerNameView() {
		return customerNameView;
	}

	TextView getShopperIdView() {
		return shopperIdView;
	}

	ProgressBar getProgressBarView() {
		return progressBar;
	}

    private RadioButton deleteRadioButton;
    private TextView copyView;
    private TextView customerNameView;
    private TextView shopperIdView;
    private ProgressBar progressBar;
    private GdmUXCoreFontTextView codeView;

	private boolean displayDeleteRadioButton = false;
}
