/*
 * Keeps per-thread counts of unread voicemails, missed calls and messages in app preferences and
 * renders them as one line of text. forThread reads all three counts, then increments and saves
 * the one that matches the new event. buildSummary turns the nonzero counts into localized
 * phrases.
 */
package notifications;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppPreferences;

import app.account.TimelineEventType;

import java.util.ArrayList;
import java.util.List;

public class MissedItemsSummary {
	int voicemails;
	int missedCalls;
	int missedSms;

	public static MissedItemsSummary forThread(TimelineEventType type, String threadId) {
		MissedItemsSummary summary = new MissedItemsSummary();
		summary.voicemails = AppPreferences.getInstance().getUnreadVoicemail(threadId);
		summary.missedCalls = AppPreferences.getInstance().getUnreadMissedCall(threadId);
		summary.missedSms = AppPreferences.getInstance().getUnreadMsg(threadId);

		// Only the matching count is bumped, e.g. a stored 2 missed calls becomes 3 for
		// IncomingCallMissed. MMS and SMS share one count, and other types change nothing.
		switch (type) {
			case Voicemail: AppPreferences.getInstance().setUnreadVoicemail(threadId, ++summary.voicemails); break;
			case IncomingCallMissed: AppPreferences.getInstance().setUnreadMissedCall(threadId, ++summary.missedCalls); break;
			case IncomingMms:
			case IncomingSms: AppPreferences.getInstance().setUnreadMsg(threadId, ++summary.missedSms); break;
		}

		return summary;
	}

	public String buildSummary(Context context) {
		List<String> summaryComponents = new ArrayList<>();

		if (missedCalls > 0) {
			Resources resources = context.getResources();

			summaryComponents.add(resources.getQuantityString(R.plurals.push_missed_calls, missedCalls, missedCalls));
		}
		if (voicemails > 0) {
			Resources resources = context.getResources();

			summaryComponents.add(resources.getQuantityString(R.plurals.push_voicemails, voicemails, voicemails));
		}
		if (missedSms > 0) {
			Resources resources = context.getResources();

			summaryComponents.add(resources.getQuantityString(R.plurals.push_missed_sms, missedSms, missedSms));
		}

		// Phrases appear in the order calls, voicemails, messages, joined by ", "; if all counts
		// are zero the result is an empty string.
		return TextUtils.join(", ", summaryComponents);
	}
}
