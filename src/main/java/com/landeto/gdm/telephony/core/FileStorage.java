package com.landeto.gdm.telephony.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import app.account.MediaAttachment;
import app.account.MessageThread;
import app.account.TimelineEvent;
import app.api.model.ApiErrorResponse;
import app.contacts2.PhoneUtils;
import app.request.MediaUploadRequest;
import app.telephony.TokenHeartbeatQueue;
import app.timeline.TimelineController2;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.ui.timeline.ImageViewerActivity;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import ezvcard.VCard;
import storage.FileStreamProvider;
import storage.MediaStorage;
import networking.download.DownloadCallback;
import log.Logger2;
import log.LoggerFactory;
import callback.ResultCallback;
import networking.request.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@Instrumented
public class FileStorage {
    private static Logger2 log = LoggerFactory.getLogger(FileStorage.class);

    private static FileStorage instance = null;

    protected static WeakReference<Context> contextRef;

    // Supported image extensions
    public static final List<String> imageExtensions = Arrays.asList("jpg","jpeg","png");

    /**
     * A distinct boxed -1 marker, so it is always compared with equals, never with ==.
     */
    public static final Integer unknownHeight = new Integer(-1);
    private String resolvedPath;

    private FileStreamProvider streamProvider;

    public MediaStorage mediaStorage;
    private HashMap<String, Integer> heightCache = new HashMap<String, Integer>();

    private final HashSet<DownloadableMedia> activeDownloads = new HashSet<DownloadableMedia>();
    private final com.bumptech.glide.request.RequestOptions requestFactory;

    /**
     * Constructor
     *
     * @param context
     * @param streamProvider
     * @param mediaStorage
     * @param requestFactory
     */
    protected FileStorage(Context context, FileStreamProvider streamProvider, MediaStorage mediaStorage, com.bumptech.glide.request.RequestOptions requestFactory) {
        // The context is held weakly in a static field, so each contextRef.get() may return null
        // once it is collected. Only uploadMedia and writeStreamToCache check for that.
        this.contextRef = new WeakReference<Context>(context);
        this.streamProvider = streamProvider;
        this.mediaStorage = mediaStorage;
        this.requestFactory = requestFactory;
    }

    /**
     * Initializes this singleton
     *
     * @param context
     */
    public static void init(Context context, FileStreamProvider streamProvider, MediaStorage mediaStorage, com.bumptech.glide.request.RequestOptions requestFactory) {
        // Each call replaces the singleton; getInstance returns null until the first call.
        instance = new FileStorage(context, streamProvider, mediaStorage, requestFactory);
    }

    /**
     * Checks if a media type corresponds to audio
     *
     * @param mimeType
     * @return True if the media type corresponds to audio, false otherwise
     */
    private boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.getDefault()).startsWith("audio");
    }

    /**
     * Checks if a media type corresponds to an image
     *
     * @param mimeType
     * @return True if the media type corresponds to an image, false otherwise
     */
    private boolean isImage(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.getDefault()).startsWith("image");
    }

    /**
     * Checks if a media type corresponds to SMIL
     *
     * @param mimeType
     * @return True if the media type corresponds to SMIL
     */
    private boolean isSmil(String mimeType) {
        // Exact, case-insensitive match. A type carrying parameters after the base type does not
        // match.
        return mimeType != null && "application/smil".compareToIgnoreCase(mimeType) == 0;
    }

    /**
     * Checks if a media type corresponds to plain text
     *
     * @param mimeType
     * @return True if the media type corresponds to plain text, false otherwise
     */
    private boolean isPlainText(String mimeType) {
        return mimeType != null && "text/plain".compareToIgnoreCase(mimeType) == 0;
    }

    /**
     * Checks if a media type corresponds to vCard
     *
     * @param mimeType
     * @return True if the media type corresponds to vCard false otherwise
     */
    public boolean isVCard(String mimeType) {
        return mimeType != null && "text/x-vcard".compareToIgnoreCase(mimeType) == 0;
    }

    /**
     * Checks if a media type corresponds to a video
     *
     * @param mimeType
     * @return True if the media type corresponds to a video, false otherwise
     */
    private boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.getDefault()).startsWith("video");
    }

    /**
     * Shows a toast with the number of saved images
     *
     * @param numImages
     */
    private void showSavedToast(final int numImages) {
        final Context c = TelephonyApp.getInstance();
        Toast.makeText(c, c.getResources().getQuantityString(R.plurals.save_images, numImages, numImages), Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks if a plain text item matches the single plain text part of the event
     *
     * @param event
     * @param data
     */
    private boolean isTextFileComplete(TimelineEvent event, MediaAttachment data) {
        // Compares the event text's char count to the attachment size. For example "hello" matches
        // only an attachment of size 5, and only when the event holds exactly one text/plain part.
        return "text/plain".equals(data.getMediaType()) && event.getMediaCount("text/plain") == 1 && event.getText() != null && event.getText().length() == data.getMediaSize();
    }

    /**
     * Writes resized bitmap to the file
     *
     * @param realFile
     * @param compressed
     * @param compressionType
     */
    private void writeBitmap(File realFile, Bitmap compressed, Bitmap.CompressFormat compressionType) {
        try (OutputStream out = streamProvider.openOutputStream(realFile)) {
            // Quality 70 applies to JPEG; Android's PNG encoding ignores it. Exceptions are only
            // logged, which can leave the file partly written.
            compressed.compress(compressionType, 70, out);
        } catch (Exception e) {
            log.error("EXCEPTION compressing bitmap in MultiMediaHelper: " + e.toString());
        }
    }

    /**
     * Helper method for MediaHelper class compress bitmpa method.
     * finds the compressed size until it is less than 1.5 mb
     *
     * @param realFile
     * @param compressed
     * @param compressionType
     */
    private void compressUnderLimit(File realFile, Bitmap compressed, Bitmap.CompressFormat compressionType, int height, int width) {
        writeBitmap(realFile, compressed, compressionType);
        // Each pass shrinks both sides to 95%, which cuts the pixel area by about 9.75%. For
        // example 4000x3000 becomes 3800x2850, then 3610x2707. The loop ends once the written file
        // is at most 1,500,000 bytes. A failed write leaves the file empty, and that also ends the
        // loop.
        while (realFile.length() > 1500000L) {
            try {
                if (realFile.exists()) {
                    realFile.delete();
                    realFile.createNewFile();
                }
            } catch (Exception e) {
                log.debug("Issue creating file in MultiMediaHelper: " + e);
                return;
            }
            height = (int) (height * 0.95);
            width = (int) (width * 0.95);
            compressed = Bitmap.createScaledBitmap(compressed, width, height, true);
            writeBitmap(realFile, compressed, compressionType);
        }
    }

    /**
     * Helper method - tells if an item is cached on disk
     * with content and is not currently being downloaded
     *
     * @param item
     */
    public boolean isDownloadNeeded(DownloadableMedia item) {
        final File cached = new File(getCachePath(item.requestUrl, item.getDownloadInfo()));
        boolean result = false;
        // True only when a non-empty cached file exists and no download of the item is in
        // progress. A missing or empty file gives false.
        if (cached.exists() && cached.length() > 0) {
            synchronized (activeDownloads) {
                if (!activeDownloads.contains(item)) {
                    result = true;
                }
            }
        }
        return result;
    }


    /**
     * Removes the item from activeDownloads before delegating, on success and on failure alike. A
     * delegate that calls download again for the same item therefore starts a fresh download
     * instead of being logged as a duplicate.
     */
    public class MediaDownloadCallback implements DownloadCallback {
        private final DownloadCallback delegate;
        private final DownloadableMedia item;

        public MediaDownloadCallback(DownloadCallback callback, DownloadableMedia item) {
            this.delegate = callback;
            this.item = item;
        }

        @Override
        public boolean onTotalDownloadSize(int totalDownloadSize) {
            delegate.onTotalDownloadSize(totalDownloadSize);
            // The delegate's return value is discarded; this always returns false.
            return false;
        }

        @Override
        public void onFailure(HttpResponse response) {
            synchronized (activeDownloads) {
                activeDownloads.remove(item);
            }
            delegate.onFailure(response);
        }

        @Override
        public void onSuccess(HttpResponse response) {
            synchronized (activeDownloads) {
                activeDownloads.remove(item);
            }
            delegate.onSuccess(response);
        }
    }

    public static FileStorage getInstance() {
        return instance;
    }

    /**
     * Checks if a mime type is generic file
     *
     * @param mimeType
     * @return True if the media type is not an image, plain text or vCard, false otherwise
     */
    public boolean isGenericFile(String mimeType) {
        // A null type fails every check and so counts as generic. Audio, video and SMIL are
        // generic too.
        return !(isImage(mimeType) || isPlainText(mimeType) || isVCard(mimeType));
    }

    /**
     * Creates a file to save VCard
     *
     * @param vcard
     * @return Uri of a file
     */
    public Uri writeContactCard(VCard vcard) {
        try {
            // A fixed private file name, so each call overwrites the previous card. The Uri is
            // returned even when the write failed.
            FileOutputStream fos = contextRef.get().openFileOutput("contact_card.vcf", Context.MODE_PRIVATE);
            vcard.write(fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String path = contextRef.get().getFilesDir().getPath();
        return Uri.fromFile(new File(path + "/contact_card.vcf"));
    }

    /**
     * Saves a list of images to gallery
     *
     * @param images : List of Images to save to gallery
     */
    public void saveImagesToGallery(final List<Bitmap> images) {
        File directory = getImageDirectory();

        for (int i = 0; i < images.size(); i++) {
            Bitmap image = images.get(i);
            // The name comes from the current milliseconds. When it collides, the loop index is
            // appended, as in "<millis> (2).jpg".
            File file = new File(directory, System.currentTimeMillis() + ".jpg");
            if (file.exists()) {
                // Just append index to filename
                file = new File(directory, System.currentTimeMillis() + " (" + i + ").jpg");
            }
            try (FileOutputStream out = streamProvider.openOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Scanning lets the gallery list the new file.
            MediaScannerConnection.scanFile(TelephonyApp.getInstance(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        }

        // Reports the full list size, including images whose write failed.
        showSavedToast(images.size());
    }

    /**
     * Shares a list of images
     *
     * @param images
     * @param context
     */
    public void shareImages(final List<Bitmap> images, final Activity context) {

        // An empty list never opens the chooser.
        if (images.isEmpty()) {
            return;
        }

        ArrayList<Uri> uriList = new ArrayList<>();
        File cache = new File(context.getCacheDir(), "/cached_images");
        cache.mkdirs();

        for (int index = 0; index < images.size(); index++) {

            // Names depend only on the index, so each share overwrites the files cached by the
            // previous one.
            String fileName = "cached_image(" + index + ").jpg";
            FileOutputStream cachedStream = null;

            try {
                cachedStream = new FileOutputStream(cache + "/" + fileName);
                images.get(index).compress(Bitmap.CompressFormat.JPEG, 100, cachedStream);
                cachedStream.flush();
            } catch (Exception e) {
                log.error("Unable to save image to cache before sharing");
                e.printStackTrace();
            } finally {
                try {
                    cachedStream.close();
                } catch (IOException ioException) {
                    // Ignore
                }
            }

            // Same path as written above; a FileProvider Uri is needed to grant the receiving app
            // read access.
            File newFile = new File(context.getCacheDir() + "/cached_images", fileName);
            Uri contentUri = mediaStorage.getUriForFile(context, context.getString(R.string.file_provider), newFile);

            uriList.add(contentUri);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
        shareIntent.setType("image/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        context.startActivityForResult(Intent.createChooser(shareIntent, "Choose an app"), 667);
    }

    /**
     * Returns true if the media attachment is going to be shown inside of the event as a widget
     * @param event
     * @param data
     */
    public boolean isRenderableItem(TimelineEvent event, MediaAttachment data) {
        return isSmil(data.getMediaType()) || isTextFileComplete(event, data);
    }

    /**
     * Helper method for compressing and resizing bitmaps
     *
     * @param realFile
     * @param fileName : extension of the image ("jpeg" or "jpg" selects JPEG, anything else PNG)
     * @return path of the file to use
     */
    public String compressImage(final String path, final File realFile, final String fileName, final long attachmentSize, com.bumptech.glide.RequestManager glideInstance) {
        String filePath;
        // Uses the same 1,500,000-byte limit as compressUnderLimit. Inputs at or below it are
        // returned by path without decoding or rewriting.
        if (attachmentSize <= 1500000L) {
            filePath = path;
        } else {
            if (glideInstance == null) {
                glideInstance = com.bumptech.glide.Glide.with(contextRef.get());
            }
            Bitmap bitmap = decodeScaledBitmap(path, attachmentSize);
            Bitmap resizeBitmap = null;
            try {
                resizeBitmap = (Bitmap) glideInstance.asBitmap().load(path).submit(bitmap.getWidth(), bitmap.getHeight()).get();
            } catch (Exception e) {
                resizeBitmap = bitmap;
                log.error("EXCEPTION using glide to compress bitmap in MultiMediaHelper: " + e.toString());
            }
            Bitmap.CompressFormat compressionType = Bitmap.CompressFormat.PNG;
            if (fileName.equals("jpeg") || fileName.equals("jpg")) {
                compressionType = Bitmap.CompressFormat.JPEG;
            }
            compressUnderLimit(realFile, resizeBitmap, compressionType, resizeBitmap.getHeight(), resizeBitmap.getWidth());
            // Recycled only after compressUnderLimit has written. On the fallback path
            // resizeBitmap is this same bitmap, so recycling earlier would hand a recycled bitmap
            // to compress.
            bitmap.recycle();
            filePath = realFile.getAbsolutePath();
        }
        return filePath;
    }

    /**
     * Uploads a file to server
     *
     * @param accountId
     * @param to
     * @param callback
     */
    public void uploadMedia(final String accountId, final String to, final File file,
                            final ResultCallback<MediaAttachment> callback) {

        final Context context = contextRef.get();
        // With no context left, this returns without calling back either way.
        if (context == null) {
            return;
        }
        final MediaUploadRequest request = new MediaUploadRequest(accountId, to, file);

        DownloadCallback downloadCallback = new DownloadCallback() {

            String errorMessage = context.getString(R.string.upload_error_message);

            @Override
            public boolean onTotalDownloadSize(int totalDownloadSize) {
                return false;
            }

            @Override
            public void onFailure(HttpResponse response) {
                ApiErrorResponse errorResponse = ApiErrorResponse.fromResponse(response, errorMessage);
                callback.onError(errorResponse);
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // The response body is read from the request's own output stream and decoded with
                // the platform default charset.
                ByteArrayOutputStream outputStream = (ByteArrayOutputStream) request.getOutputStream();
                String result = new String(outputStream.toByteArray());
                MediaAttachment data = PhoneUtils.gson.fromJson(result, MediaAttachment.class);
                callback.onSuccess(data);
            }
        };
        // Queued under the "upload_media" tag with the current context.
        TokenHeartbeatQueue.getInstance().execute(context, "upload_media", request, downloadCallback);
    }

    /**
     * Caches an item's height, already cached items
     * get the new value overwriting the old one.
     *
     * @param item
     * @param height
     */
    public void cacheHeight(final MediaAttachment item, final int height) {
        log.debug("caching height " + height + " for item: " + item);
        // The background preference write happens only for a new or changed value. Repeated calls
        // with the same height touch only the in-memory map.
        Integer existingHeight = heightCache.get(item.getMediaId());
        heightCache.put(item.getMediaId(), height);
        if (existingHeight == null || !existingHeight.equals(height)) {
            TimelineController2.getInstance().executeTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            AppPreferences.getInstance().setCacheHeight(item.getMediaId(), height);
                        }
                    }
            );
        }
    }

    /**
     * Copies the contents of a URI to the local cache
     *
     * @param contentUri
     */
    public String copyUriToCache(Uri contentUri, com.bumptech.glide.RequestManager glideInstance) {
        // Extract the file name and extension
        final ContentResolver contentResolver = contextRef.get().getContentResolver();

        long attachmentSize;
        String typeExtension;
        // Local files at or below the limit are used in place, without any copy. Larger local
        // files skip the stream copy, because resolveImagePath returns a non-content URI's own
        // path.
        if ("file".equals(contentUri.getScheme())) {
            attachmentSize = new File(contentUri.getPath()).length();
            typeExtension = MimeTypeMap.getFileExtensionFromUrl(contentUri.getPath());
            if (attachmentSize <= 1500000L) {
                return contentUri.getSchemeSpecificPart();
            }
        } else {
            attachmentSize = getFileSize(contentUri);
            String fileType = contentResolver.getType(contentUri);
            typeExtension = fileType.split("/")[1];
        }
        // For content URIs this copies the stream into the external cache dir. The compressed
        // result is then written under the files dir with the display name.
        resolvedPath = resolveImagePath(contentResolver, contentUri);
        String filePath = contextRef.get().getFilesDir().getPath() + "/";
        String fileName = getDisplayName(contentUri);
        String newPath = filePath + fileName;
        String extension;

        // Only "jpeg" or "jpg" keep their extension; every other type is treated as png.
        if(typeExtension.equals("jpeg") || typeExtension.equals("jpg")) {
            extension = typeExtension;
        } else {
            extension = "png";
        }
        File realFile = null;
        if (fileName != null) {
            try {
                realFile = resolveInside(contextRef.get().getFilesDir(), fileName);
            } catch (Exception e) {
                log.error("MultiMediaHelper: unable to create file:" + e.getStackTrace());
                // If the display name cannot be placed inside the files dir, the uncompressed
                // cached copy is returned.
                return resolvedPath;
            }
        }
        String compressedPath = compressImage(resolvedPath, realFile, extension, attachmentSize, glideInstance);
        return compressedPath;
    }

    /**
     * Creates a media item from URI
     *
     * @param mediaUri
     * @return created item
     */
    public MediaAttachment createMediaItem(Uri mediaUri) {
        MediaAttachment item = new MediaAttachment();
        item.setMediaId(UUID.randomUUID().toString());
        item.setUri(mediaUri);
        item.setMediaName(getDisplayName(mediaUri));
        // getFileSize gives 0 for anything other than a content URI.
        item.setMediaSize((int) getFileSize(mediaUri));

        String contentType = "android.resource".equals(mediaUri.getScheme()) ? "image/*" : getMimeType(mediaUri);

        item.setMediaType(contentType);
        return item;
    }

    /**
     * Helper method - creates a temporal file from a provided
     * input stream, using the provided file name
     *
     * @param fileName    : file name
     * @param inputStream : stream to read data from
     * @return : the created file
     * @throws IOException
     */
    public File writeStreamToCache(String fileName, InputStream inputStream) throws IOException {

        log.debug("createTemporalFileFrom: " + fileName);

        byte[] buffer = new byte[8 * 1024];
        File fileForBackgroundDownload = null;
        // Returns null for a null stream, a collected context or no external cache dir. The input
        // stream is never closed here; the caller owns it.
        if (inputStream == null || contextRef.get() == null || contextRef.get().getExternalCacheDir() == null) {
            return fileForBackgroundDownload;
        }

        // Throws IOException for names that resolve outside the external cache dir.
        fileForBackgroundDownload = resolveInside(contextRef.get().getExternalCacheDir(), fileName);
        OutputStream output = streamProvider.openOutputStream(fileForBackgroundDownload);
        try {
            int c;
            while ((c = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, c);
            }
            output.flush();
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileForBackgroundDownload;
    }

    /**
     * Creates an intent to view an image
     *
     * @return Intent to view an image
     */
    public Intent createImageViewerIntent(Context context, DownloadableMedia item) {
        log.verbose("view filepath: " + item.getPath());
        log.verbose("view mime type: " + item.getDownloadInfo().getMediaType());

        Intent viewIntent = new Intent(context, ImageViewerActivity.class);
        MediaAttachment mediaAttachment = item.getDownloadInfo();
        // A Uri takes precedence, and only one of the two extras is ever set.
        if (mediaAttachment.getUri() != null) {
            viewIntent.putExtra("IMAGE_URI", mediaAttachment.getUri().toString());
        } else {
            viewIntent.putExtra("IMAGE_FILE_PATH", item.getPath());
        }
        return viewIntent;
    }

    /**
     * Creates an intent to view a given file
     *
     * @return Intent to view a given file
     */
    public Intent createViewIntent(DownloadableMedia item) {
        String fileLocation = item.getPath();
        File viewFile = new File(fileLocation);

        Uri viewUri = mediaStorage.getUriForFile(TelephonyApp.getInstance(), TelephonyApp.getInstance().getString(R.string.file_provider), viewFile);

        log.verbose("view uri: " + viewUri);
        log.verbose("view mime type: " + item.getDownloadInfo().getMediaType());

        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(viewUri, item.getDownloadInfo().getMediaType());
        // setFlags replaces any earlier flags. Read permission lets the viewer open the
        // FileProvider Uri.
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        log.verbose("viewIntent: " + viewIntent);
        return viewIntent;
    }


    /**
     * Download an item
     *
     * @param callback
     * @param item
     */
    public void download(DownloadCallback callback, DownloadableMedia item) {
        MediaDownloadCallback mediaCallback = new MediaDownloadCallback(callback, item);
        // The callback is attached before the duplicate check, so it is set even when the start is
        // skipped.
        item.setCallback(mediaCallback);

        // The contains check and the add share one lock, so two callers cannot both start the same
        // item. Membership uses DownloadableMedia's equals and hashCode.
        synchronized (activeDownloads) {
            if (activeDownloads.contains(item)) {
                log.verbose("Already downloading " + item);
            } else {
                activeDownloads.add(item);
                item.start();
            }
        }
    }

    /**
     * Gets the directory where saved images are stored
     */
    private File getImageDirectory() {
        File directory = new File(getImageDirPath());

        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory;
    }

    /**
     * Gets file path for image
     */
    public static String getImageDirPath() {
        File landingDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (landingDirectory == null) { // no external directory available
            return "";
        }
        String landingUrl = landingDirectory.toString();
        return landingUrl + "/" + TelephonyApp.getInstance().getResources().getString(R.string.smartline_image_dir);
    }

    /**
     * Creates a local cache path for a given media item
     *
     * @param id   : ID to use for the item
     * @param data : Media data item to create a cache path for
     * @return The local cache path to use for this item
     */
    public String getCachePath(String id, MediaAttachment data) {
        String extension = "";

        // Only vCards get an extension. The directory comes from id and the file name from
        // data.getMediaId(), as in media/<id>/<dataId>.vcf.
        if (data.getMediaType() != null && data.getMediaType().equals("text/x-vcard")) {
            extension = ".vcf";
        }

        File directory = new File(TelephonyApp.getInstance().getCacheDir(), String.format("media/%s", id));
        // Creates the directory as a side effect of building the path.
        directory.mkdirs();

        String cachePath = directory.getAbsolutePath() + "/" + data.getMediaId() + extension;
        log.verbose("getCachePathForMediaItem returning  " + directory.getAbsolutePath());
        return cachePath;
    }

    /**
     * Helper method - gets an item's cached height
     *
     * @param item
     */
    public int getCachedHeight(MediaAttachment item) {
        // Lookup order is memory, then preferences by id, then preferences by alternate id.
        Integer height = heightCache.get(item.getMediaId());

        // if not yet cached in memory
        if (height == null) {
            height = AppPreferences.getInstance().getCacheHeight(item.getMediaId());
            if (FileStorage.unknownHeight.equals(height)) {
                height = AppPreferences.getInstance().getCacheHeight(item.getLocalPath());
            }

            // The -1 marker is kept in memory as well, so later calls skip the preference reads
            // until cacheHeight stores a real value.
            heightCache.put(item.getMediaId(), height);
        }

        // no height cached yet
        if (FileStorage.unknownHeight.equals(height)) {
            height = null;
        }

        // if there's a value then use it
        // otherwise use zero to resize on render
        int heightValue = 0;
        // Unknown heights come back as 0, never -1.
        if (height != null) {
            heightValue = height.intValue();
        }

        return heightValue;
    }

    /**
     * Calculates sample size.
     *
     * @param memSize
     */
    public int calculateSampleSize(long memSize) {
        // Sample size is the power of two at or below sqrt(memSize / 1.5e6), so the decoded pixel
        // count drops roughly below the 1.5 MB budget. For example 24,000,000 gives sqrt(16) = 4,
        // log2 = 2 and a sample size of 4. 15,000,000 gives sqrt(10) ≈ 3.16, which truncates to 3,
        // then log2 ≈ 1.58 truncates to 1, giving 2. Below 1.5e6 the truncated root is 0, the log
        // is negative infinity and the result is 0, which BitmapFactory treats as 1.
        double peakMem = Math.sqrt(memSize / 1.5E06);
        int highestPowerOfTwoBelowPeakMem = (int) (
                Math.log((int) peakMem) / Math.log(2.0)
        );
        int sampleSize = (int) Math.pow(2.0, highestPowerOfTwoBelowPeakMem);
        return sampleSize;
    }

    /**
     * Returns the image media items present in the event.
     * @param event
     */
    public ArrayList<MediaAttachment> getImageItems(TimelineEvent event) {
        ArrayList<MediaAttachment> mediaItems = new ArrayList<>();
        for (MediaAttachment item : event.getMultimedia()) {
            if (item.getMediaType().contains("image/")) {
                mediaItems.add(item);
            }
        }
        return mediaItems;
    }

    public String getMimeTypeOrDefault(MediaAttachment item) {
        if(item.getMediaType() != null) {
            return item.getMediaType();
        }
        // Unknown mime type
        return TelephonyApp.getInstance().getResources().getString(R.string.unknown_media_type);
    }

    public String getMimeType(Uri uri) {
        String mimeType = null;
        // Content URIs ask the resolver. Other URIs map by extension: vcf gives text/x-vcard, and
        // jpg, jpeg or png give the bare "image". Any other extension gives null. Matching is
        // case-sensitive against the lowercase list.
        if (uri.getScheme().equals("content")) {
            mimeType = contextRef.get().getContentResolver().getType(uri);
        } else {
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            if("vcf".equals(ext)) {
                mimeType = "text/x-vcard";
            } else if(imageExtensions.contains(ext)) {
                mimeType = "image";
            }
        }
        return mimeType;
    }

    /**
     * gets display name for content type
     *
     * @param uri
     */
    private String getDisplayName(Uri uri) {
        String fileName = null;
        // Schemes other than content and file give null. A failed query falls back to the last
        // path segment.
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = contextRef.get().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                fileName = uri.getLastPathSegment();
            }
        } else if (uri.getScheme().equals("file")) {
            fileName = uri.getLastPathSegment();
        }
        return fileName;
    }

    private long getFileSize(Uri uri) {
        // Stays 0 when the URI is not content, the cursor is empty or the query throws.
        long fileSize = 0;

        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = contextRef.get().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    fileSize = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                }
            } catch (Exception e) {

            }
        }
        return fileSize;
    }

    /**
     * gets the place holder icon id for thread
     *
     * @param thread
     */
    public int getPlaceholderIcon(MessageThread thread) {
        String mimeType = thread.getLastEventMediaType();
        int icon = 0;
        // A null type yields 0. Any type that is not image, audio or video gets the paperclip.
        if (mimeType != null) {
            if (isImage(mimeType)) {
                icon = R.string.uxcore_camera;
            } else if (isAudio(mimeType)) {
                icon = R.string.uxcore_play;
            } else if (isVideo(mimeType)) {
                icon = R.string.uxcore_video;
            } else {
                icon = R.string.uxcore_paperclip;
            }
        }
        return icon;
    }

    /**
     * Returns a file with the given name directly inside the given directory
     *
     * @param directory
     * @param name
     */
    private static File resolveInside(File directory, String name) throws IOException {
        // Only the last name segment is kept, and the canonical check resolves "..", "." and
        // symlinks. A name whose canonical path is not strictly below the directory is rejected
        // with IOException. That includes an empty name, because the directory itself fails the
        // trailing-separator test.
        File file = new File(directory, new File(name).getName());
        String directoryPath = directory.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(directoryPath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    private Bitmap decodeScaledBitmap(String path, long attachmentSize) {
        BitmapFactory.Options scaleOption = new BitmapFactory.Options();
        scaleOption.inSampleSize = calculateSampleSize(attachmentSize);
        return BitmapFactoryInstrumentation.decodeFile(path, scaleOption);
    }

    /**
     * Get Rounded cornered transform
     */
    public com.bumptech.glide.request.RequestOptions getRoundedCornerTransform() {
        Resources resources = contextRef.get().getResources();
        // Scales the resource value by display density, for example density 3.0 and a value of 4
        // give a radius of 12.
        float radius = resources.getDisplayMetrics().density * resources.getInteger(R.integer.timeline_event_mms_corner_radius);
        final com.bumptech.glide.request.RequestOptions options = requestFactory.clone().transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(Math.round(radius)));
        return options;
    }

    /**
     * Returns a file uri for the given path
     *
     * @param path
     */
    public Uri getFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Copies the contents of a content uri into a cache file and returns its path
     *
     * @param contentResolver
     * @param contentUri
     */
    private String resolveImagePath(final ContentResolver contentResolver, final Uri contentUri) {
        log.debug("getImagePathFromInputStreamUri " + contentUri);
        String realPath = contentUri.getPath();

        // Non-content URIs or those without an authority return their own path unchanged. An
        // IOException also leaves that path, while a null cache file gives null.
        if (contentUri.getAuthority() != null && "content".equals(contentUri.getScheme())) {
            InputStream inputStream = null;
            try {
                inputStream = contentResolver.openInputStream(contentUri);
                final String fileName = getDisplayName(contentUri);
                final File file = writeStreamToCache(fileName, inputStream);
                if (file != null) {
                    realPath = file.getPath();
                } else {
                    realPath = null;
                }
            } catch (IOException e) {
                log.error("Not able to open file", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return realPath;
    }
}
