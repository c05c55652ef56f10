package com.landeto.gdm.authui.totp;

import android.view.View;

/**
 * Simple click listener to route a true value to the delete screen.
 */
class TrueClickListener implements View.OnClickListener {
	/**
	 * Construct this click listener for use from the specified delete screen.
	 * @param screen is the screen that receives the value on click.
	 */
	TrueClickListener(final DeleteAccountDialog screen) {
		// The screen is fixed for the life of this listener.
		this.screen = screen;
	}

	/**
	 * Respond to the click action by confirming with {@code true}.
	 */
	@Override
	public void onClick(View v) {
		// Every click sends true; the clicked view is ignored.
		this.screen.confirm(true);
	}

	/**
	 * The delete screen that receives the value.
	 */
	final DeleteAccountDialog screen;
}
