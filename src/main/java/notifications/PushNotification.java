/*
 * Turns a push payload map into a system notification for a timeline event. create parses the
 * payload and rejects it when the event id, thread id or type is missing. show keeps only missed
 * calls, voicemails and incoming messages, works out the title from the contacts, bumps the
 * thread's unread count for the summary, builds open and dismiss intents, and posts the
 * notification. Each thread keeps one notification id in app preferences, so a new push for a
 * thread replaces its earlier notification. For picture messages, a download of the first image is
 * also started.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.account.MediaAttachment;
import app.account.TimelineEventType;
import app.contacts2.ContactImageUtils;
import app.contacts2.PhoneUtils;
import app.ui.theme.ColorPalette;
import app.util2.StringUtils;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.core.DownloadableMedia;
import com.landeto.gdm.telephony.core.FileStorage;
import com.landeto.gdm.telephony.ui.timeline.TimelineDetailActivity;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Map;
import java.util.Random;

import networking.download.DownloadCallback;

import log.Logger2;
import log.Logs;

import networking.request.HttpResponse;

@Instrumented
public class PushNotification {
	private static final Logger2 log = Logs.getLogger(PushNotification.class);

	public final String timelineEventId;
	public final String threadId;
	public final String endpoint;
	public final TimelineEventType type;
	public final String badge;
	private MediaAttachment[] multimedia = null;
	public final String transcription;

	//changed in show()
	public String contactName;


	/**
	 * Reads each field from its payload key, and absent keys leave the field null; create checks
	 * three of these fields.
	 */
	private PushNotification(Map<String, String> notiData){
		log.verbose("constructor  notidata: " + notiData);
		this.timelineEventId = notiData.get("TimelineEventId");
		this.threadId = notiData.get("TimelineThreadId");
		this.endpoint = notiData.get("Endpoint");
		this.type = TimelineEventType.fromString(notiData.get("Type"));
		this.badge = notiData.get("badge");
		this.transcription = notiData.get("Transcription");
		parseMultimedia(notiData);
	}

	public static PushNotification create(Map<String, String> notiData) {
		PushNotification notification = new PushNotification(notiData);

		//return this if notidata is valid, else null
		if(notification.timelineEventId == null || notification.threadId == null || notification.type == null)
			return null;
		else
			return notification;
	}

	/**
	 * A thread's first notification takes the next free id and advances the counter, e.g. next id
	 * 5 gives this thread 5 and stores 6. Later notifications cancel the posted one and reuse its
	 * id.
	 */
	private void postNotification(Context context, NotificationCompat.Builder builder){
		final Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int notificationId = AppPreferences.getInstance().getNotificationId(threadId);
		if (notificationId == -1) {
			notificationId = AppPreferences.getInstance().getNextNotificationId();
			AppPreferences.getInstance().setNotificationId(threadId, notificationId);
			AppPreferences.getInstance().setNextNotificationId(notificationId + 1);
		} else {
			// Kill the original notification
			notificationManager.cancel(notificationId);
		}

        try {
			log.info("Attempting to post notification for message from " + contactName);
			log.info("Notification: " + notification.toString());
			notificationManager.notify(notificationId, notification);

		}catch(SecurityException ex)
		{
			// On a SecurityException the notification is posted once more with only the default
			// sound and lights; a second exception is not caught.
			log.debug("Got a security exception, attempting to repost");
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
			notificationManager.notify(notificationId, notification);
		}
	}

	private void parseMultimedia(Map<String, String> notiData){
		if(notiData.containsKey("Multimedia")){
			log.verbose("push multimedia: "+notiData.get("Multimedia"));
			// The Multimedia value is a JSON array of attachments parsed with Gson; without that
			// key, multimedia stays null.
			multimedia = PhoneUtils.gson.fromJson(notiData.get("Multimedia"), MediaAttachment[].class);
		}
	}

	private Bitmap loadContactIcon(String id){
		Bitmap iconContact = null;
		if (!StringUtils.isNullOrEmpty(id)) {
			// The contact id must be numeric, because parseLong throws otherwise.
			final Long contactId = Long.parseLong(id);
			final Drawable dIcon = ContactsHelper.getInstance().getDrawableForContactWithId(contactId);

			if (dIcon != null) {
				iconContact = ContactImageUtils.drawableToBitmap(dIcon);
				if (iconContact != null) {
					log.verbose("Setting icon image from contact");
				}
			}
		}

		return iconContact;
	}

	/**
	 * Opens the thread's detail screen with its parent stack, so Back leads up through the app
	 * rather than out of it.
	 */
	private PendingIntent buildContentIntent(Context context, int requestCode){
		Intent smsIntent = new Intent(context, TimelineDetailActivity.class);
		smsIntent.putExtra("EXTRA_THREAD_ID", threadId);
		smsIntent.putExtra("EXTRA_ENDPOINT", endpoint);
		smsIntent.putExtra("EXTRA_LAUNCHED_FROM_NOTIFICATION", true);
		smsIntent.setPackage(context.getPackageName());

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(TimelineDetailActivity.class);
		stackBuilder.addNextIntent(smsIntent);

		// FLAG_IMMUTABLE exists only from API 23, so older releases use FLAG_UPDATE_CURRENT alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		}
		else{
			return stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	/**
	 * Broadcasts the dismiss action within this app's package when the user clears the
	 * notification; ONE_SHOT lets it fire only once.
	 */
	private PendingIntent buildDismissIntent(Context context, int requestCode)
	{
		Intent intent = new Intent();
		intent.setAction("com.landeto.gdm.telephony.USER_DISMISSED_NOTIFICATION");
		intent.setPackage(context.getPackageName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		}
		else{
			return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
		}
	}
	
	private MediaAttachment findImageMedia(){
		// find the first image
		if(multimedia != null){
			for(MediaAttachment item : multimedia){
				log.verbose("multimedia item: "+item);
				// The first attachment whose media type starts with "image" is returned; the
				// result is null when there is none or there are no attachments.
				if(item.getMediaType().startsWith("image"))
					return item;
			}
		}
		return null;
	}

	//only notify if missed call, voicemail or new message
	private boolean isNotifiable(){
		return type.equals(TimelineEventType.IncomingCallMissed)
				|| type.equals(TimelineEventType.Voicemail)
				|| type.equals(TimelineEventType.IncomingMms)
				|| type.equals(TimelineEventType.IncomingSms);
	}

	private void prefetchMedia(Context c, NotificationCompat.Builder builder, MediaAttachment item){
		DownloadableMedia df = new DownloadableMedia(c, threadId, timelineEventId, item);
		FileStorage.getInstance().download(new PrefetchListener(c, builder, df), df);
	}

	public void show(Context c){
		// Types other than the four notifiable ones stop here, before any unread count changes.
		if(type == null || !isNotifiable()){
			log.info("Not posting a notification for event of type " + type);
			return;
		}

		//for restricted endpoints will be null
		if(StringUtils.isNullOrEmpty(endpoint))
			contactName = c.getString(R.string.timeline_event_restricted_endpoint);
		else
			contactName = endpoint;
		Bitmap iconContact = null;
		// An empty endpoint gives the restricted text. A US number found in device contacts gives
		// the contact's name and photo. A US number matched outside device contacts gives the
		// formatted number. Any other case keeps the endpoint or the restricted text.
		if(PhoneUtils.isUsNumber(endpoint)) {
			ContactsHelper.ContactMatch result = ContactsHelper.getInstance().getNameFromNumber(endpoint);
			if (result != null) {

				log.info("Contact " + result.name);
				log.info("Contact in device contacts: " + result.inDeviceContacts);
				if (result.inDeviceContacts) {
					log.info("found matching contact");
					contactName = result.name;

					String id = ContactsHelper.getInstance().getIdFromNumber(endpoint);
					iconContact = loadContactIcon(id);
				} else {
					contactName = PhoneUtils.formatUsNumber(endpoint);
				}
			}
		}
		
		log.info("Creating notification for timeline event from " + contactName);

		// Fresh random request codes keep each post's intents from reusing the PendingIntents of
		// an earlier post.
		Random rand = new Random();
		int contentRequest = rand.nextInt();
		int dismissRequest = rand.nextInt();

		PendingIntent contentIntent = buildContentIntent(c, contentRequest);
		PendingIntent dismissIntent = buildDismissIntent(c, dismissRequest);

		String title = contactName;
		// forThread saves the incremented unread count, so every shown notification raises the
		// stored count once.
		String summary = MissedItemsSummary.forThread(type, threadId).buildSummary(c);

		// Posted on the "timeline_channel" channel, which must exist on Android 8 and later for
		// the notification to appear.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(c, "timeline_channel");
		builder.setTicker(title)
				.setAutoCancel(true)
				.setColor(ColorPalette.colorLowerP)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.notification_icon)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContentText(summary)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setContentIntent(contentIntent)
				.setDeleteIntent(dismissIntent)
				.setLargeIcon(iconContact)
				.setContentTitle(title);
		//if incoming picture message, pre-fetch the first image
		if (type.equals(TimelineEventType.IncomingMms)) {
			// The download is started before posting, but its callbacks only log, so the
			// notification is posted without waiting for the image.
			MediaAttachment mm = findImageMedia();
			if (mm != null) {
				prefetchMedia(c, builder, mm);
			}
		}
		postNotification(c, builder);
	}


	/**
	 * Logs progress, failure and success of the image prefetch, keeping only the media item for
	 * those messages.
	 */
	private class PrefetchListener implements DownloadCallback {
		private final DownloadableMedia item;

		public PrefetchListener(Context context, NotificationCompat.Builder builder, DownloadableMedia item) {
			this.item = item;
		}

		@Override
		public boolean onProgress(int percent) {
			log.verbose("(" + percent + ") push pre-fetch download " + item.getDownloadInfo());
			return false;
		}

		@Override
		public void onFailure(HttpResponse response) {
			log.verbose("onFailure push pre-fetch media download " + item.getDownloadInfo());
		}

		@Override
		public void onSuccess(HttpResponse response) {
			log.verbose("onSuccess push pre-fetch media file is " + item.getDownloadInfo());
		}
	}
}
