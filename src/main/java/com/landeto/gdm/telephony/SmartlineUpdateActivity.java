/*
 * Fills the update screen's main text by formatting the upgrade_main_text string resource with the
 * inherited version value, after the parent has built the layout.
 */
package com.landeto.gdm.telephony;

import android.os.Bundle;
import android.widget.TextView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.uxcore.GdmUXCoreUpdateActivity;

public class SmartlineUpdateActivity extends GdmUXCoreUpdateActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		TextView updateMainTextView = (TextView) this.findViewById(R.id.upgrade_main_text);
		// The lookup only works after super.onCreate, since the parent sets the layout that
		// contains upgrade_main_text.
		updateMainTextView.setText(String.format(getString(R.string.upgrade_main_text), version));
	}

}
