/*
 * Downloads one MediaAttachment into a cache file whose path FileStorage derives from the request
 * URL and the attachment. start reports success at once if a file of the expected size is already
 * there. Otherwise it opens an output stream over that file and queues a MultimediaDownloadRequest
 * that writes into it, with the DownloadCallback as listener. setCallback must be called before
 * start, since every outcome of start goes through the callback.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;

import app.account.MediaAttachment;
import app.request.MultimediaDownloadRequest;
import networking.download.DownloadCallback;
import networking.request.HttpResponse;
import log.Logger2;
import log.Logs;
import app.telephony.TokenHeartbeatQueue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Something to download with a stream to a File
 */
public class DownloadableMedia extends AbstractDownloadItem {
    private static Logger2 LOG = Logs.getLogger(DownloadableMedia.class);

    private MultimediaDownloadRequest request;

    private final MediaAttachment downloadInfo;
    private FileOutputStream outputStream;
    private final Context context;
    private final String requestTag;
    String requestUrl;
    private DownloadCallback callback;

    public DownloadableMedia(Context context, String requestUrl, String requestTag, MediaAttachment media){
        this.context = context;
        this.downloadInfo = media;
        this.requestUrl = requestUrl;
        this.requestTag = requestTag;
    }

    @Override
    public void start(){
        try{
            File file = new File(this.getPath());
            file.setReadable(true);
            // The cache counts as complete only on an exact size match. If getMediaSize() is 2048
            // and the file holds 2048 bytes, no request is made. A partial file of 1000 bytes is
            // rewritten from the start, because FileOutputStream truncates it.
            if (file.exists() && file.length() == downloadInfo.getMediaSize()) {
                LOG.verbose("Already downloaded " + file);
                // Passes null because no HTTP exchange took place.
                callback.onSuccess(null);
            } else{
                outputStream = new FileOutputStream(file);
                request = new MultimediaDownloadRequest(requestUrl, requestTag, downloadInfo.getMediaId(), outputStream);

                // The queue tag is the media id plus "-dl-req", so each attachment has its own
                // tag.
                TokenHeartbeatQueue.getInstance().execute(context,downloadInfo.getMediaId() + "-dl-req", request, callback);

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Reports the failure as a built response with status -1, the exception message as
            // body and no headers. String.valueOf turns a null message into "null".
            callback.onFailure(new HttpResponse(-1, String.valueOf(e.getMessage()), new HashMap<>()));
        }
    }

    @Override
    public String getPath() {
        // Computed again on each call and logged each time, including from toString.
        String filePath = FileStorage.getInstance().getCachePath(requestUrl, this.downloadInfo);
        LOG.verbose("filePath: " + filePath);
        return filePath;
    }

    @Override
    public String getId() {
        return this.downloadInfo.getMediaId();
    }

    public MediaAttachment getDownloadInfo() {
        return downloadInfo;
    }

    /**
     * Null until start opens the stream, and still null when a complete cached file was reused.
     */
    public FileOutputStream getOutputStream() {
        return outputStream;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "download item: " + getDownloadInfo() + " file: " + getPath();
    }

}
