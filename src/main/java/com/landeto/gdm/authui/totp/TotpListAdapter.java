package com.landeto.gdm.authui.totp;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landeto.gdm.auth.persistence.TotpSecretData;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;

import app.ui.theme.AppFont;
import resources.ids.IdRes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adapts totp secrets for use in a list view in support of the totp display activity.
 */
public class TotpListAdapter extends ArrayAdapter<TotpSecretData> implements View.OnLongClickListener {

	/**
	 * Resource 0 is passed because getView inflates its own rows. The activity is kept for the
	 * clipboard service and its callbacks.
	 */
	TotpListAdapter(final TotpDisplayActivity activity, final List<TotpSecretData> objects) {
		super(activity, 0, objects);
		this.activity = activity;
	}

	/**
	 * Compute the number of milliseconds remaining until the next refresh takes place.
	 * @return how many milliseconds remaining until one would ideally refresh.
	 */
	protected int computeMillisUntilRefresh() {
		Calendar now = Calendar.getInstance();
		// Despite its name, this is the current second of the minute, 0 to 59.
		final int secondsRemaining = now.get(Calendar.SECOND);
		// Codes roll over every 30 seconds, at seconds 0 and 30 of each minute.
		final int secondsFudged = (secondsRemaining > 30) ? (secondsRemaining - 30) : secondsRemaining;
		// Example: at second 45, 45 - 30 = 15, so (30 - 15) * 1000 = 15000 ms. Sub-second time is
		// ignored, so the refresh lands up to one second after the rollover.
		final int millisFudged = (30 - secondsFudged)  * 1000;
		// Zero happens only at second 30, because 30 is not folded down. It is mapped to a full
		// 30000 ms period.
		this.millisUntilRefresh = (millisFudged == 0) ? 1000 * 30 : millisFudged;
		return this.millisUntilRefresh;
	}

	/**
	 * Collate the rows marked for the purposes of deletion into a distinct list - if none
	 * have been marked then the returned list will be empty but will not be {@code null}.
	 * @return the list of marked rows.
	 */
	protected List<TotpSecretData> getMarkedItems() {
		final List<TotpSecretData> list = new ArrayList<>();
		// listView is null until the first getView, so nothing is ever marked before rows are
		// rendered.
		if(this.listView instanceof ListView) {
			final ListView listView = (ListView)this.listView;
			for(int iter = 0 ; iter < this.getCount() ; iter = iter + 1) {
				// child views are indexed from the first visible row, not from the first item
				final GdmAuthTotpSecretView secretView = (GdmAuthTotpSecretView) listView.getChildAt(iter - listView.getFirstVisiblePosition());
				// skip row if not rendered to view because it is off screen
				if(secretView != null && secretView.getMarkedForDelete()) {
					list.add(this.getItem(iter));
				}
			}
		}
		// if no rows have been marked for deletion then just return the empty list
		return list;
	}

	/**
	 * Start this adapter's refresh timer.
	 */
	void startTimer() {
		// The duration is whatever computeMillisUntilRefresh last stored. Both getView and refresh
		// update it before a timer is started. A running timer is cancelled so only one chain runs.
		if (this.refreshTimer != null) this.refreshTimer.cancel();
		this.refreshTimer = new CountDownTimer(this.millisUntilRefresh, 1000L) {
			@Override
			public void onFinish() {
				refresh();
			}

			@Override
			public void onTick(long arg0) {
				// not implemented - No need to have the clock tick visible
			}
		};
		this.refreshTimer.start();
	}

	/**
	 * Stop this adapter's refresh timer.
	 */
	void stopTimer() {
		// Cancelling breaks the refresh to startTimer chain, so codes stop updating until
		// startTimer is called again.
		this.refreshTimer.cancel();
	}

    /**
     * Enter/exit delete mode.
     */
	void toggleDeleteMode() {
		this.deleteMode = !this.deleteMode;

		if(this.listView instanceof ListView) {
			final ListView listView = (ListView)this.listView;
			for(int iter = 0 ; iter < this.getCount() ; iter = iter + 1) {
				final GdmAuthTotpSecretView secretView = (GdmAuthTotpSecretView) listView.getChildAt(iter);
				if(secretView != null) {					
					secretView.setDisplayDeleteRadioButton(this.deleteMode);
				}
			}
		}

		// Rebinding redraws every visible row in the new mode.
		this.notifyDataSetChanged();
	}

    /**
     * Refresh and link the next timer tick to this method.
     */
    protected void refresh() {
    	// Rebinding makes getView read fresh codes and restart each progress animation.
    	this.notifyDataSetChanged();

    	// Recompute the millis until the next change to get all totps updated in the view
    	this.computeMillisUntilRefresh();

    	// Because a timer is a single use construct the timer will need to be recreated
    	this.startTimer();

    	// Let the activity know the codes were refreshed
    	this.activity.refreshView();
	}

	/**
	 * Binds a TOTP secret to its row view.
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent){
		// remember the parent so that the rendered rows can be reached later
		this.listView = parent;

		// re-use view, if possible
		GdmAuthTotpSecretView signoutView = (convertView == null) ? GdmAuthTotpSecretView.inflate2(parent) : (GdmAuthTotpSecretView) convertView;

		final GdmUXCoreFontTextView codeView = (GdmUXCoreFontTextView) signoutView.findViewById(IdRes.totp_code);

        final TotpSecretData totpSecretData = this.getItem(position);
		// a view that showed another item drops that item's delete mark
		if (convertView != null && convertView.getTag() != totpSecretData) ((RadioButton) signoutView.findViewById(IdRes.totp_delete_radio)).setChecked(false);
		signoutView.setTag(totpSecretData);
        if (totpSecretData != null) {
		    codeView.setText(totpSecretData.toSecretKey().getCode());
			codeView.setFont(AppFont.BOING_BLACK);

			final TextView customerNameView = signoutView.getCustomerNameView();
			final TextView shopperIdView = signoutView.getShopperIdView();

			// A null first or last name is shown as the text "null".
			customerNameView.setText(totpSecretData.getFirstName() + " " + totpSecretData.getLastName());
        	shopperIdView.setText(totpSecretData.getShopperId());

        	// This also overwrites millisUntilRefresh, so each bind realigns the next timer.
        	final int millisUntilFinished = this.computeMillisUntilRefresh();

        	// progress bar for shopper
        	ProgressBar pb = signoutView.getProgressBarView();

        	// Whole seconds: 15000 ms gives 15. The bar then animates from 15 to 0 over 15000 ms.
        	final int millisUntilFinishedSeconds = millisUntilFinished / 1000;
			pb.setProgress(millisUntilFinishedSeconds);
        	
    		// Animate the progress bar
        	ObjectAnimator aniProgress = ObjectAnimator.ofInt(pb, "progress", millisUntilFinishedSeconds, 0);
    		aniProgress.setDuration(millisUntilFinished);
    		aniProgress.setInterpolator(new LinearInterpolator());
    		aniProgress.start();

	        final TextView copy = (TextView) signoutView.findViewById(IdRes.totp_copy);
	        copy.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
	        		// The item is read again at click time, so the copied code is current when
	        		// clicked, not when the row was bound.
	        		final TotpSecretData shopperTotpData = getItem(position);
	        		if (shopperTotpData != null) {
                        ClipData clip = ClipData.newPlainText("totp", shopperTotpData.toSecretKey().getCode());
	        			clipboard.setPrimaryClip(clip);
	        			activity.showCopyConfirmation();
	                }
	        	}
	        });
        }

		// long click toggles delete mode
        signoutView.setOnLongClickListener(this);

        // and finally return the view which is now populated
        return signoutView;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when items are removed.
		return position;
	}

    /**
     * Override the on long click listener to enable/disable delete mode from user.
     */
	@Override
	public boolean onLongClick(View arg0) {
		this.toggleDeleteMode();
		// Returning true consumes the long click, so no normal click follows it.
		return true;
	}

	
	/**
	 * A reference to the the activity into which this adapter will serve content.
	 */
	private TotpDisplayActivity activity;

	/**
	 * Record milliseconds until a refresh is triggered.
	 */
	private int millisUntilRefresh;

	/**
	 * Countdown timer to update the TOTPs periodically.
	 */
	private CountDownTimer refreshTimer;

	/**
	 * The parent last passed to getView, used to reach the rendered rows.
	 */
	private ViewGroup listView;

    private boolean deleteMode = false;
}
