/*
 * Binds the media attachments and text of an MMS timeline event into an EventViewHolder, reusing,
 * inflating or hiding child views of the holder's mmsItems container. bindMessage drives the flow:
 * bindMediaItems picks an image, vCard or generic layout for each attachment. The image and vCard
 * paths then split on FileStorage.isDownloadNeeded, on whether the event carries this client's
 * tag, and on whether a matching attachment is tracked in messageCache. Images are drawn through
 * Glide into ThumbnailTarget and contact cards through ContactsHelper, while files still to be
 * fetched go through FileStorage with a callback that updates the view. The keyed view tag written
 * by setMediaTag is the shared state that tells each path whether a view already shows an
 * attachment, and that lets a finished thumbnail load cache its height.
 */
package com.landeto.gdm.telephony.ui.timeline;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.account.MediaAttachment;
import app.account.TimelineEvent;
import app.account.TimelineEventType;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.core.DownloadableMedia;
import com.landeto.gdm.telephony.core.FileStorage;
import networking.download.DownloadCallback;
import log.Logger2;
import log.Logs;
import model.Flag;
import networking.request.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Data Binder for MMS messages
 */
class MmsMediaBinder {
    private static Logger2 log = Logs.getLogger(MmsMediaBinder.class);
    /**
     * Glide request manager created from the adapter's context; every thumbnail load and the clear
     * in startImageDownload go through it, so Glide scopes those requests to that context.
     */
    private com.bumptech.glide.RequestManager requestManager;
    private final TimelineAdapter timeline;
    // keep cache of messages in case we need to cleanup temp cache files
    private HashMap<String, TimelineEvent> messageCache = new HashMap<String, TimelineEvent>();

    /**
     * Keeps the adapter, whose context, listener activity title and openAttachment are used by the
     * binding paths and the download callbacks.
     */
    public MmsMediaBinder(TimelineAdapter timelineAdapter) {
        this.timeline = timelineAdapter;
        this.requestManager = com.bumptech.glide.Glide.with(timelineAdapter.context);
    }

    /**
     * Stores the attachment under the resource key image_view_media_item rather than in the plain
     * tag, because bindMediaItems puts the attachment URI in the plain tag of item views.
     * isViewShowingMedia and ThumbnailTarget read this keyed tag back.
     */
    private void setMediaTag(View view, MediaAttachment media) {
        log.verbose("setting tag on View: " + media);
        view.setTag(R.integer.image_view_media_item, media);
    }

    /**
     * A DownloadableMedia is built from the activity title, event id and attachment, and
     * FileStorage.isDownloadNeeded selects bindMediaImage when true and bindMediaImageOrDownload
     * when false. The item is made visible in both cases, even if neither branch loads anything,
     * because an earlier bind may have set a recycled view to GONE.
     */
    private void bindMediaItem(EventViewHolder holder, MediaAttachment media, View displayableItem) {
        ImageView imageView = (ImageView) displayableItem.findViewById(R.id.media_image);
        DownloadableMedia item = new DownloadableMedia(timeline.context, timeline.listener.activity.title, holder.event.getId(), media);
        if (FileStorage.getInstance().isDownloadNeeded(item)) {
            bindMediaImage(holder, media, imageView, item);
        } else {
            bindMediaImageOrDownload(holder, media, displayableItem, imageView, item);
        }
        displayableItem.setVisibility(View.VISIBLE);
    }

    /**
     * Binds without starting any download, using the cached height of the incoming attachment as a
     * minimum height. Example: an event from this client whose image view is already tagged with
     * the same media id is left untouched, while an incoming event with no tracked copy in
     * messageCache is always rebound.
     */
    private void bindMediaImage(EventViewHolder holder, MediaAttachment media, ImageView imageView, DownloadableMedia item) {
        // we have the media item already, check that we can use the cached download
        int cachedHeight = FileStorage.getInstance().getCachedHeight(media);
        if (holder.event.hasMatchingClientTag()) {
            // user has just sent this MMS, so we'll set the image, if it's not already set
            if (!isViewShowingMedia(imageView, media)) {
                bindImageView(holder, imageView, item, cachedHeight);
            }
        } else {
            // user has opened/refreshed conversation, check if the user has just sent this MMS
            MediaAttachment existingMedia = findCachedMediaItem(holder.event, media);
            // For a tracked event, the tracked attachment (matched by name) is the one compared
            // against the view tag, but the image is still bound from this event's own
            // DownloadableMedia.
            if (existingMedia != null) {
                if (!isViewShowingMedia(imageView, existingMedia)) {
                    // user had previously been sent it, need to set the image
                    bindImageView(holder, imageView, item, cachedHeight);
                }
            } else {
                // user is receiving the MMS, so we'll set the image, if it's not already set
                bindImageView(holder, imageView, item, cachedHeight);
            }
        }
    }

    /**
     * Chooses among binding a local copy, binding a tracked copy while fetching this event's file
     * silently, and a visible download. For events from this client, only an attachment with a URI
     * is bound, with no minimum height; without a URI nothing is bound here.
     */
    private void bindMediaImageOrDownload(EventViewHolder holder, MediaAttachment media, View displayableItem, ImageView imageView, DownloadableMedia item) {
        // image has not been downloaded previously
        if (holder.event.hasMatchingClientTag()) {
            // user has just sent MMS, so let's set the image from the local Uri
            if (media.getUri() != null) {
                // major assumption, if we have a URI, download is not required
                bindImageView(holder, imageView, item, 0);
            }
        } else {
            // user has opened/refreshed conversation, check if MMS was sent by the user
            // get the correct meta-data (media attachment)
            MediaAttachment existingMedia = findCachedMediaItem(holder.event, media);
            // When no tracked copy exists, a download starts only if the view is not already
            // tagged with this attachment, so rebinding a holder that already shows it does not
            // fetch it again.
            if (existingMedia != null) {
                // user had been already been sent the MMS
                if (isViewShowingMedia(imageView, existingMedia)) {
                    // we're ok, already put the image in the view, just finish downloading to cache
                    downloadInBackground(item);
                } else {
                    // if we have a matching media item
                    int cachedHeight = FileStorage.getInstance().getCachedHeight(existingMedia);
                    // messageCache is keyed by this event's id, the same key findCachedMediaItem
                    // just used, so messageItem is the tracked event that holds existingMedia. Its
                    // id, not this event's, is used to locate the tracked copy.
                    TimelineEvent messageItem = messageCache.get(holder.event.getId());
                    DownloadableMedia newItem = new DownloadableMedia(timeline.context, timeline.listener.activity.title, messageItem.getId(), existingMedia);
                    // check if the original file has been downloaded and use it
                    if (FileStorage.getInstance().isDownloadNeeded(newItem)) {
                        // if we got to here, we are re-using the download from the original MMS sent,
                        // however the image was not in view, need to set it
                        bindImageView(holder, imageView, newItem, cachedHeight);
                        // The tracked copy fills the view at once while this event's own file is
                        // fetched with the logging-only callback, so no progress bar appears.
                        downloadInBackground(item);
                    } else {
                        if (existingMedia.getUri() != null) {
                            bindImageView(holder, imageView, newItem, cachedHeight);
                            downloadInBackground(item);
                        } else {
                            // can't find the local file, we need to download it
                            startImageDownload(holder, displayableItem, imageView, item);
                        }
                    }
                }
            } else {
                // user is receiving the MMS
                // check that the image view isn't already set
                if (!isViewShowingMedia(imageView, media)) {
                    // need to download it...
                    startImageDownload(holder, displayableItem, imageView, item);
                }
            }
        }
    }

    /**
     * Called once by {@link #bindMessage(EventViewHolder)} per holder
     */
    private boolean bindMediaItems(EventViewHolder holder) {
        // renderedAny becomes true as soon as one attachment passes the isRenderableItem check
        // below, even if its binding ends up loading nothing. bindMessage uses it to show the
        // container and to choose how the body text is handled.
        boolean renderedAny = false;
        TimelineEvent event = holder.event;
        if (holder.mmsItems != null) {
            // Unsupported-file views are dropped before the snapshot below, so only image and
            // contact views can be recycled, and generic views are inflated again on every bind.
            removeStaleMediaViews(holder);
            int i = 0;
            int childCount = holder.mmsItems.getChildCount();
            // Snapshot of the remaining children in order. Each image or vCard attachment takes
            // the next one with poll, so the n-th such attachment reuses the n-th old view when
            // its layout kind matches.
            final LinkedList<View> children = new LinkedList<View>();
            for (int ii = 0; ii < childCount; ii++) {
                children.add(holder.mmsItems.getChildAt(ii));
            }
            if (event.getMultimedia() != null) {
                for (i = 0; i < event.getMultimedia().size(); i++) {
                    MediaAttachment media = event.getMultimedia().get(i);
                    // Attachments for which FileStorage.isRenderableItem returns true are skipped
                    // entirely and take no recycled view from the snapshot.
                    if (!FileStorage.getInstance().isRenderableItem(event, media)) {
                        renderedAny = true;
                        if (FileStorage.getInstance().isGenericFile(media.getMediaType())) {
                            View inflatedView = inflateUnsupportedItem(event, holder, media);
                            // Inserts before the current last child, so the container's final
                            // child stays last. With an empty container the index is -1, which
                            // ViewGroup.addView treats as appending.
                            int childIndex = holder.mmsItems.getChildCount() - 1;
                            holder.mmsItems.addView(inflatedView, childIndex);
                        } else if (FileStorage.getInstance().isVCard(media.getMediaType())) {
                            // poll returns null once the snapshot is used up;
                            // isContactMediaView(null) is false, so a fresh vCard view is inflated
                            // in that case.
                            View existingView = children.poll();
                            int childIndex = holder.mmsItems.getChildCount() - 1;
                            View contactMediaItem = null;
                            if (isContactMediaView(existingView)) {
                                contactMediaItem = existingView;
                            } else {
                                // A recycled view of the wrong kind is taken out of the container,
                                // so the newly inflated view takes its place instead of sitting
                                // beside it.
                                holder.mmsItems.removeView(existingView);
                            }
                            if (contactMediaItem == null) {
                                View inflatedView = inflateVcardItem(holder, media);
                                inflatedView.setTag(media.getUri());
                                bindContactMediaItem(holder, media, inflatedView);
                                holder.mmsItems.addView(inflatedView, childIndex);
                            } else {
                                bindContactMediaItem(holder, media, contactMediaItem);
                            }
                        } else {
                            // Same recycling rule as for vCards, with the kind recognised by the
                            // media_image child view.
                            View existingView = children.poll();
                            View displayableItem = null;
                            if (isImageMediaView(existingView)) {
                                displayableItem = existingView;
                            } else {
                                holder.mmsItems.removeView(existingView);
                            }
                            if (displayableItem == null) {
                                View inflatedView = inflateMediaItem(holder, media);
                                inflatedView.setTag(media.getUri());
                                bindMediaItem(holder, media, inflatedView);
                                // The index is computed after inflating and binding but before
                                // adding, with the same before-last placement used for generic
                                // files.
                                int childIndex = holder.mmsItems.getChildCount() - 1;
                                holder.mmsItems.addView(inflatedView, childIndex);
                            } else {
                                bindMediaItem(holder, media, displayableItem);
                            }
                        }
                    }
                }
            }
            // Recycled views that no attachment claimed are hidden rather than removed. A later
            // bind of a message with more attachments can therefore reuse them, and bindMediaItem
            // makes them visible again.
            while (!children.isEmpty()) {
                View poll = children.poll();
                poll.setVisibility(View.GONE);
            }
        }
        return renderedAny;
    }

    /**
     * The view is tagged before the request starts, so when ThumbnailTarget receives the bitmap
     * the tag reflects the latest bind of this view. A load started for an earlier attachment then
     * sees a different tag and skips caching its height.
     */
    private void loadImageUri(MediaAttachment media, Uri uri, ImageView imageView) {
        setMediaTag(imageView, media);
        requestManager.asBitmap().load(uri).transition(
                com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade()).apply(FileStorage.getInstance().getRoundedCornerTransform()).into(new ThumbnailTarget(imageView, media));
    }

    /**
     * One EventClickListener handles both click and long click, built from the same
     * DownloadableMedia that was bound, so both act on the file that is shown.
     */
    private void setMediaClickListeners(EventViewHolder holder, View v, DownloadableMedia item) {
        EventClickListener clickListener = new EventClickListener(item, holder, timeline);
        v.setOnClickListener(clickListener);
        v.setOnLongClickListener(clickListener);
    }

    /**
     * Collects first and removes afterwards, because removing inside the index loop would shift
     * later children and skip some. removables stays null when nothing is stale.
     */
    private void removeStaleMediaViews(EventViewHolder holder) {
        int count = holder.mmsItems.getChildCount();
        ArrayList<View> removables = null;
        for (int i = 0; i < count; i++) {
            View v = holder.mmsItems.getChildAt(i);
            if (!isImageMediaView(v) && !isContactMediaView(v)) {
                if (removables == null) {
                    removables = new ArrayList<View>();
                }
                removables.add(v);
            }
        }
        if (removables != null) {
            for (View v : removables) {
                holder.mmsItems.removeView(v);
            }
        }
    }

    /**
     * Called after every download ends, whether it succeeded or failed. A null item or stream is
     * skipped, and an IOException is logged rather than thrown.
     */
    private void closeStream(DownloadableMedia item) {
        try {
            if (item != null && item.getOutputStream() != null) {
                item.getOutputStream().close();
            }
        } catch (IOException e) {
            log.warn("Unable to close output stream for " + item.getPath(), e);
        }
    }

    /**
     * Visible download for a vCard item: the item's progress bar restarts at 0 of 100, and the
     * callback keeps the text view so onSuccess can build the contact card there. Unlike
     * startImageDownload, no Glide request is cleared.
     */
    private void startDownloadWithProgress(EventViewHolder holder, View contactItem, TextView tv, ImageView imageView, DownloadableMedia item) {
        ProgressBar progressBar = (ProgressBar) contactItem.findViewById(R.id.media_download_progress);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        MediaDownloadCallback callback = new MediaDownloadCallback(item, tv, imageView, progressBar, holder);
        FileStorage.getInstance().download(callback, item);
    }

    private void startImageDownload(EventViewHolder holder, View displayableItem, ImageView imageView, DownloadableMedia item) {
        // Cancels any pending Glide load for this view and frees what it loaded, so a result from
        // an earlier bind of this recycled view is not delivered while the download runs.
        requestManager.clear(imageView);
        ProgressBar progressBar = (ProgressBar) displayableItem.findViewById(R.id.media_download_progress);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        // Image constructor: the callback's text view stays null.
        MediaDownloadCallback callback = new MediaDownloadCallback(item, imageView, progressBar, holder);
        FileStorage.getInstance().download(callback, item);
    }

    /**
     * Fetches the file into storage without touching any view: failure and success are only
     * logged, and progress reports return false. It runs when the view already shows a tracked
     * copy.
     */
    private void downloadInBackground(DownloadableMedia item) {
        FileStorage.getInstance().download(new DownloadCallback() {
            @Override
            public void onFailure(HttpResponse response) {
                log.warn("background download failed " + item.getDownloadInfo() + " response: " + response.getStatusCode() + " " + response.getBody());
            }

            @Override
            public void onSuccess(HttpResponse response) {
                log.info("background downloaded " + item.getDownloadInfo());
            }

            @Override
            public boolean onProgress(int progress) {
                return false;
            }
        }, item);
    }

    /**
     * The bar is shown as full, then hidden 500 ms later through the view's message queue. If
     * postDelayed returns false because the runnable could not be queued, it runs at once so the
     * bar is still hidden.
     */
    private void hideProgressAfterDelay(final ProgressBar progressBar) {
        progressBar.setProgress(progressBar.getMax());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (!progressBar.postDelayed(runnable, 500)) {
            runnable.run();
        }
    }

    /**
     * Layout kind is recognised by child view ids: a vCard item contains contact_media_item_text,
     * and null counts as neither kind.
     */
    private boolean isContactMediaView(View view) {
        return view != null && view.findViewById(R.id.contact_media_item_text) != null;
    }

    private boolean isImageMediaView(View view) {
        return view != null && view.findViewById(R.id.media_image) != null;
    }

    /**
     * A minimum height is set only for a positive cached height; 0, passed by the sender paths,
     * leaves whatever minimum the view already has. The download info URI wins over the stored
     * path, and with neither nothing is loaded and no click listener is attached.
     */
    private void bindImageView(EventViewHolder holder, ImageView imageView, DownloadableMedia item, int cachedHeight) {
        if (cachedHeight > 0) {
            imageView.setMinimumHeight(cachedHeight);
        }
        if (item.getDownloadInfo().getUri() != null) {
            loadImageUri(item.getDownloadInfo(), item.getDownloadInfo().getUri(), imageView);
            setMediaClickListeners(holder, imageView, item);
        } else if (item.getPath() != null) {
            File file = new File(item.getPath());
            loadImageFile(item.getDownloadInfo(), file, imageView);
            setMediaClickListeners(holder, imageView, item);
        }
    }

    /**
     * Stores the second event under the first event's id, so that a later bind of the event with
     * that id can find attachments by name through findCachedMediaItem. Entries leave the map only
     * through deleteCachedUpload.
     */
    void cacheMessage(TimelineEvent originalMessage, TimelineEvent downloadedMessage) {
        messageCache.put(originalMessage.getId(), downloadedMessage);
    }

    /**
     * vCard counterpart of bindMediaItem, with the same split on isDownloadNeeded. After that
     * branch has run, the card is built again from the attachment's own URI path whenever it has
     * one.
     */
    protected void bindContactMediaItem(EventViewHolder holder, MediaAttachment media, View item) {
        TextView tv = (TextView) item.findViewById(R.id.contact_media_item_text);
        ImageView imageView = (ImageView) item.findViewById(R.id.contact_media_item_image);
        DownloadableMedia fileDownloadItem = new DownloadableMedia(timeline.context, timeline.listener.activity.title, holder.event.getId(), media);
        if (FileStorage.getInstance().isDownloadNeeded(fileDownloadItem)) {
            bindContactMediaCached(holder, media, item, tv, imageView, fileDownloadItem);
        } else {
            bindContactMediaOrDownload(holder, media, item, tv, imageView, fileDownloadItem);
        }
        if (media.getUri() != null) {
            File file = new File(media.getUri().getPath());
            ContactsHelper.getInstance().buildContactCard(file, tv, imageView);
        }
        item.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point for each holder; the media container is only ever made visible here, never
     * hidden. Non-empty text is shown alongside any media. With media and no text the body is
     * hidden, and with neither the empty_message string is shown and a warning is logged.
     */
    void bindMessage(EventViewHolder holder) {
        boolean hasRenderableItems = bindMediaItems(holder);

        if (hasRenderableItems) {
            holder.mmsItems.setVisibility(View.VISIBLE);
        }

        if (holder.event.getText() != null && !holder.event.getText().isEmpty()) {
            holder.messageBodyText.setVisibility(View.VISIBLE);
            holder.setMessageBody(holder.event.getText());
        } else if (hasRenderableItems) {
            // if there are media items, but no text, hide this empty text box
            holder.messageBodyText.setVisibility(View.GONE);
        } else {
            // no renderable items, and no text!
            holder.messageBodyText.setText(timeline.context.getResources().getString(R.string.empty_message));
            log.warn("No media items or text in this MMS " + holder.event.getId());
        }
    }

    /**
     * Mirrors bindMediaImageOrDownload for vCards. The text view, not the image view, carries the
     * tag that is checked, and startDownloadWithProgress is the visible download. messageItem is
     * looked up by this event's id in the same way.
     */
    protected void bindContactMediaOrDownload(EventViewHolder holder, MediaAttachment media, View item, TextView tv, ImageView imageView, DownloadableMedia fileDownloadItem) {
        // image has not been downloaded previously
        if (holder.event.hasMatchingClientTag()) {
            // user has just sent MMS, so let's set the image from the local Uri
            if (media.getUri() != null) {
                // major assumption, if we have a URI, download is not required
                bindContactImageFile(holder, tv, item, imageView, fileDownloadItem, 0);
            }
        } else {
            // user has opened/refreshed conversation, check if MMS was sent by the user
            // get the correct meta-data (media attachment)
            MediaAttachment existingMedia = findCachedMediaItem(holder.event, media);
            if (existingMedia != null) {
                // user had been already been sent the MMS
                if (isViewShowingMedia(tv, existingMedia)) {
                    // we're ok, already put the image in the view, just finish downloading to cache
                    downloadInBackground(fileDownloadItem);
                } else {
                    // if we have a matching media item
                    int cachedHeight = FileStorage.getInstance().getCachedHeight(existingMedia);
                    TimelineEvent messageItem = messageCache.get(holder.event.getId());
                    DownloadableMedia newItem = new DownloadableMedia(timeline.context, timeline.listener.activity.title, messageItem.getId(), existingMedia);
                    // check if the original file has been downloaded and use it
                    if (FileStorage.getInstance().isDownloadNeeded(newItem)) {
                        // if we got to here, we are re-using the download from the original MMS sent,
                        // however the image was not in view, need to set it
                        bindContactImageFile(holder, tv, item, imageView, newItem, cachedHeight);
                        downloadInBackground(fileDownloadItem);
                    } else {
                        if (existingMedia.getUri() != null) {
                            bindContactImageFile(holder, tv, item, imageView, newItem, cachedHeight);
                            downloadInBackground(fileDownloadItem);
                        } else {
                            // can't find the local file, we need to download it
                            startDownloadWithProgress(holder, item, tv, imageView, fileDownloadItem);
                        }
                    }
                }
            } else {
                // user is receiving the MMS
                // check that the image view isn't already set
                if (!isViewShowingMedia(tv, media)) {
                    // need to download it...
                    startDownloadWithProgress(holder, item, tv, imageView, fileDownloadItem);
                }
            }
        }
    }

    /**
     * Mirrors bindMediaImage for vCards, checking the text view's tag to decide whether to rebind.
     */
    protected void bindContactMediaCached(EventViewHolder holder, MediaAttachment media, View item, TextView tv, ImageView imageView, DownloadableMedia fileDownloadItem) {
        // we have the media item already, check that we can use the cached download
        int cachedHeight = FileStorage.getInstance().getCachedHeight(media);
        if (holder.event.hasMatchingClientTag()) {
            // user has just sent this MMS, so we'll set the image, if it's not already set
            if (!isViewShowingMedia(tv, media)) {
                bindContactImageFile(holder, tv, item, imageView, fileDownloadItem, cachedHeight);
            }
        } else {
            // user has opened/refreshed conversation, check if the user has just sent this MMS
            MediaAttachment existingMedia = findCachedMediaItem(holder.event, media);
            if (existingMedia != null) {
                if (!isViewShowingMedia(tv, existingMedia)) {
                    // user had previously been sent it, need to set the image
                    bindContactImageFile(holder, tv, item, imageView, fileDownloadItem, cachedHeight);
                }
            } else {
                // user is receiving the MMS, so we'll set the image, if it's not already set
                bindContactImageFile(holder, tv, item, imageView, fileDownloadItem, cachedHeight);
            }
        }
    }

    /**
     * Same Glide request chain as loadImageUri, but loading from a file; the tag is written first
     * for the same reason.
     */
    protected void loadImageFile(MediaAttachment media, File file, ImageView imageView) {
        setMediaTag(imageView, media);
        requestManager.asBitmap().load(file).transition(
                com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade()).apply(FileStorage.getInstance().getRoundedCornerTransform()).into(new ThumbnailTarget(imageView, media));
    }

    /**
     * Inflated against mmsItems only for its layout parameters and not attached; bindMediaItems
     * adds it at the index it chooses.
     */
    protected View inflateVcardItem(EventViewHolder holder, MediaAttachment media) {
        return LayoutInflater.from(holder.context).inflate(R.layout.vcard_mms_media_item, holder.mmsItems, false);
    }

    protected View inflateMediaItem(EventViewHolder holder, MediaAttachment media) {
        return LayoutInflater.from(holder.context).inflate(R.layout.displayable_mms_media_item, holder.mmsItems, false);
    }

    /**
     * Nothing is downloaded on bind, and the label shows the MIME type from
     * FileStorage.getMimeTypeOrDefault. Each click builds a new DownloadableMedia, shows the bar
     * and starts a download whose callback opens the file on success. The bar is reset here, but
     * it is only made visible by the click.
     */
    protected View inflateUnsupportedItem(final TimelineEvent event, EventViewHolder holder, final MediaAttachment attachment) {
        View genericView = LayoutInflater.from(holder.context).inflate(R.layout.unsupported_mms_media_item, holder.mmsItems, false);
        final ProgressBar progressBar = genericView.findViewById(R.id.media_download_progress);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        genericView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadableMedia item = new DownloadableMedia(timeline.context, timeline.listener.activity.title, event.getId(), attachment);
                progressBar.setVisibility(View.VISIBLE);
                FileStorage.getInstance().download(new UnsupportedMediaDownloadCallback(item, progressBar), item);
            }
        });
        TextView textView = genericView.findViewById(R.id.multimedia_text);
        String mimeType = FileStorage.getInstance().getMimeTypeOrDefault(attachment);
        textView.setText(mimeType);
        return genericView;
    }

    /**
     * Returns the first attachment of the tracked event whose name matches ignoring case, or null
     * when this event id is not tracked or no name matches. Example: tracked names "IMG_1.JPG" and
     * "card.vcf" match an incoming "img_1.jpg" on the first.
     */
    protected MediaAttachment findCachedMediaItem(TimelineEvent message, MediaAttachment media) {
        MediaAttachment result = null;
        TimelineEvent originalTempMessage = messageCache.get(message.getId());
        if (originalTempMessage != null) {
            for (MediaAttachment m : originalTempMessage.getMultimedia()) {
                if (m.getMediaName().compareToIgnoreCase(media.getMediaName()) == 0) {
                    result = m;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * False for a null tagged attachment. Otherwise it is true when the media ids are equal, or
     * when the tagged attachment's local path equals this attachment's media id.
     */
    protected boolean isSameMedia(MediaAttachment media, MediaAttachment taggedMedia) {
        return taggedMedia != null && (taggedMedia.getMediaId().equals(media.getMediaId()) || (taggedMedia.getLocalPath() != null && taggedMedia.getLocalPath().equals(media.getMediaId())));
    }

    /**
     * Reads the keyed tag written by setMediaTag; it returns false when either argument is null or
     * the view was never tagged.
     */
    protected boolean isViewShowingMedia(View view, MediaAttachment media) {
        boolean result = false;
        if (media != null && view != null) {
            MediaAttachment taggedMedia = (MediaAttachment) view.getTag(R.integer.image_view_media_item);
            result = isSameMedia(media, taggedMedia);
        }
        return result;
    }

    /**
     * Same preference as bindImageView: the download info URI path comes first, then the stored
     * path, and with neither nothing is bound. The click listener goes on the whole item view, not
     * on the image.
     */
    protected void bindContactImageFile(EventViewHolder holder, TextView tv, View item, ImageView imageView, DownloadableMedia fileDownloadItem, int cachedHeight) {
        if (fileDownloadItem.getDownloadInfo().getUri() != null) {
            File file = new File(fileDownloadItem.getDownloadInfo().getUri().getPath());
            bindVcardFile(fileDownloadItem.getDownloadInfo(), file, tv, imageView);
            setMediaClickListeners(holder, item, fileDownloadItem);
        } else if (fileDownloadItem.getPath() != null) {
            File file = new File(fileDownloadItem.getPath());
            bindVcardFile(fileDownloadItem.getDownloadInfo(), file, tv, imageView);
            setMediaClickListeners(holder, item, fileDownloadItem);
        }
    }

    /**
     * Tags the text view, which is the view the vCard paths check with isViewShowingMedia.
     */
    private void bindVcardFile(MediaAttachment media, File file, TextView tv, ImageView imageView) {
        setMediaTag(tv, media);
        ContactsHelper.getInstance().buildContactCard(file, tv, imageView);
    }

    /**
     * Callback for visible downloads that writes the file into the holder's views once it arrives.
     * textView is set only by the vCard constructor.
     */
    protected class MediaDownloadCallback implements DownloadCallback {
        protected DownloadableMedia item;
        protected ProgressBar progressBar;
        protected ImageView imageView;
        protected EventViewHolder holder;
        protected TextView textView;

        public MediaDownloadCallback(DownloadableMedia item, ImageView imageView, ProgressBar progressBar, EventViewHolder holder) {
            this.item = item;
            this.imageView = imageView;
            this.progressBar = progressBar;
            this.holder = holder;
            this.textView = null;
            // For OutgoingMms events the bar is hidden again right after the start methods made it
            // visible; progress updates still set its value.
            if (holder.event.getType().equals(TimelineEventType.OutgoingMms)) {
                progressBar.setVisibility(View.GONE);
            }
        }

        public MediaDownloadCallback(DownloadableMedia item, TextView textView, ImageView tempImageView, ProgressBar progressBar, EventViewHolder holder) {
            this.item = item;
            this.imageView = tempImageView;
            this.progressBar = progressBar;
            this.holder = holder;
            this.textView = textView;
            if (holder.event.getType().equals(TimelineEventType.OutgoingMms)) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onProgress(int percentCompleted) {
            // Only moves the bar and returns false, as every callback in this class does.
            progressBar.setProgress(percentCompleted);
            return false;
        }

        @Override
        public void onFailure(HttpResponse response) {
            // On failure the view keeps whatever it showed; the stream is closed and the bar is
            // filled, then hidden.
            log.verbose("onFailure: " + item.getDownloadInfo() + "  response: " + response);
            closeStream(item);
            // hide progress bar after small delay
            hideProgressAfterDelay(progressBar);
        }

        @Override
        public void onSuccess(HttpResponse response) {
            // The stream is closed before the file is read back. isDownloadNeeded is checked again
            // before drawing; when it reports false nothing is drawn, but deleteCachedUpload still
            // runs.
            closeStream(item);
            // hide progress bar after small delay
            hideProgressAfterDelay(progressBar);
            File file = new File(item.getPath());
            // check if the file is valid still, could have been cleared between download and menu click
            if (FileStorage.getInstance().isDownloadNeeded(item)) {
                // Any type starting with "image" loads into imageView. Exactly "text/x-vcard"
                // builds the card and puts the click listener on the whole mmsItems container. A
                // null or other type draws nothing.
                String mime = item.getDownloadInfo().getMediaType();
                if (mime != null) {
                    if (mime.startsWith("image")) {
                        loadImageFile(item.getDownloadInfo(), file, imageView);
                        EventClickListener clickListener = new EventClickListener(item, holder, timeline);
                        imageView.setOnClickListener(clickListener);
                        imageView.setOnLongClickListener(clickListener);
                    } else if (mime.equals("text/x-vcard")) {
                        ContactsHelper.getInstance().buildContactCard(file, textView, imageView);
                        EventClickListener clickListener = new EventClickListener(item, holder, timeline);
                        View view = holder.mmsItems;
                        view.setOnClickListener(clickListener);
                        view.setOnLongClickListener(clickListener);
                    }
                }
            }
            deleteCachedUpload();
            holder.getAdapterPosition();
        }

        /**
         * If a recently sent MMS is being tracked and the download matches one of its items,
         * it stops being tracked and the temporary upload file is deleted.
         */
        private void deleteCachedUpload() {
            // Events from this client are skipped. Only the first name match is handled, and the
            // whole tracking entry for the event id is removed, so later binds find no tracked
            // copies of its other attachments. The cache path is built from the event's thread id
            // and the tracked attachment, and the result of delete is not checked.
            if (!holder.event.hasMatchingClientTag()) {
                TimelineEvent originalTempMessage = messageCache.get(holder.event.getId());
                if (originalTempMessage != null) {
                    for (MediaAttachment m : originalTempMessage.getMultimedia()) {
                        if (m.getMediaName().compareToIgnoreCase(item.getDownloadInfo().getMediaName()) == 0) {
                            // if it's a match...
                            // ... stop tracking it
                            messageCache.remove(holder.event.getId());

                            String cachePath = FileStorage.getInstance().getCachePath(holder.event.getThreadId(), m);
                            File file = new File(cachePath);
                            if (file.exists()) {
                                log.verbose("deleting cached upload file: " + file.getAbsolutePath());
                                file.delete();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Callback for generic attachments, started by a click in inflateUnsupportedItem. Unlike
     * MediaDownloadCallback, it draws nothing and hands the finished item to
     * timeline.openAttachment.
     */
    public class UnsupportedMediaDownloadCallback implements DownloadCallback {
        private DownloadableMedia item;
        private final ProgressBar progressBar;

        public UnsupportedMediaDownloadCallback(DownloadableMedia item, ProgressBar progressBar) {
            this.item = item;
            this.progressBar = progressBar;
        }

        @Override
        public boolean onProgress(int percentCompleted) {
            progressBar.setProgress(percentCompleted);
            return false;
        }

        @Override
        public void onFailure(HttpResponse response) {
            log.verbose("onFailure: " + item.getDownloadInfo() + "  response: " + response);
            // Posts Flag(false) through ClientRegistry.getNetwork(); no other callback in this
            // class posts it.
            ClientRegistry.getNetwork().post(new Flag(false));
            closeStream(item);
            // hide progress bar after small delay
            hideProgressAfterDelay(progressBar);
        }

        @Override
        public void onSuccess(HttpResponse response) {
            log.verbose("onSuccess " + item.getDownloadInfo());
            closeStream(item);
            // hide progress bar after small delay
            hideProgressAfterDelay(progressBar);
            // The attachment is opened only after its output stream has been closed.
            timeline.openAttachment(item);
        }
    }

    /**
     * Glide target that downscales large bitmaps and records the view's laid-out height for the
     * attachment the load was started for.
     */
    protected class ThumbnailTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
        private final ImageView imageView;
        private final MediaAttachment media;

        /**
         * Constructor for the holder view
         *
         * @param imageView view to show
         * @param media     media item expected in the view
         */
        public ThumbnailTarget(ImageView imageView, MediaAttachment media) {
            super(imageView);
            this.imageView = imageView;
            this.media = media;
        }

        /**
         * After loading a new thumbnail image, if the event is reused for another message, the image
         * view may be showing an unexpected image.
         */
        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            // The tag is read when the bitmap arrives, not when the load started, so a view
            // rebound to another attachment in the meantime shows up as a mismatch below.
            MediaAttachment taggedMedia = (MediaAttachment) imageView.getTag(R.integer.image_view_media_item);
            // shrink image if larger than 1 megapixel, aspect ratio stays same
            int maxCount = 1000 * 1000;
            int currentCount = resource.getWidth() * resource.getHeight();
            if (currentCount > maxCount) {
                // Both sides are divided by sqrt(pixels / 1,000,000). Example: 2000 x 1500 =
                // 3,000,000 pixels gives reduceBy ≈ 1.732 and a 1154 x 866 bitmap of 999,364
                // pixels. Passing false skips bilinear filtering while scaling.
                double reduceBy = Math.sqrt((double) currentCount / maxCount);
                resource = Bitmap.createScaledBitmap(resource, (int) (resource.getWidth() / reduceBy), (int) (resource.getHeight() / reduceBy), false);
            }
            // The bitmap is set even when the tag no longer matches; only the height caching
            // depends on the match.
            imageView.setImageBitmap(resource);
            if (isSameMedia(media, taggedMedia)) {
                // getSize reports the size once Glide has measured the view, so the height stored
                // is the view's, not the bitmap's. FileStorage keeps it for the attachment, and
                // later binds read it back with getCachedHeight and apply it through
                // setMinimumHeight.
                getSize(new com.bumptech.glide.request.target.SizeReadyCallback() {
                    @Override
                    public void onSizeReady(final int width, final int height) {
                        FileStorage.getInstance().cacheHeight(media, height);
                    }
                });
            }
        }
    }
}
