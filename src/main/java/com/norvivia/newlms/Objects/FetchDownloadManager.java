package com.norvivia.newlms.Objects;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Events.DownloadEventUpdate;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's downloads of lesson files, by address: the Fetch state of each, who follows its
 * progress, and whether a file is downloading or downloaded (the tracker screens ask).
 */
public class FetchDownloadManager {

    public interface ProgressListener {
        void onProgress(boolean downloading, int progress);
    }

    private static final FetchDownloadManager INSTANCE = new FetchDownloadManager();
    private final Map<String, Download> downloads = new ConcurrentHashMap<>();
    private final Map<String, ProgressListener> listeners = new ConcurrentHashMap<>();

    public static FetchDownloadManager getInstance(ManagedActivity activity) {
        return INSTANCE;
    }

    /** Hands on the Status of url's download, or null when there is none. */
    public void getRequest(String url, OnActionCompleteListener listener) {
        Download download = downloads.get(url);
        listener.onComplete(download == null ? null : download.getStatus());
    }

    /** listener hears how far url's download has got, on the downloading thread. */
    public void addProgressListener(String url, ProgressListener listener) {
        listeners.put(url, listener);
    }

    /** Forgets url's download, then tells listener. */
    public void delete(String url, OnActionCompleteListener listener) {
        downloads.remove(url);
        listener.onComplete(url);
    }

    public boolean isDownloading(String url) {
        Download download = downloads.get(url);
        return download != null && (download.getStatus() == Status.QUEUED || download.getStatus() == Status.DOWNLOADING);
    }

    public boolean isDownloadComplete(String url) {
        Download download = downloads.get(url);
        return download != null && download.getStatus() == Status.COMPLETED;
    }

    /** Stops url's download if it is running. */
    public void cancel(String url) {
        if (isDownloading(url)) update(downloads.get(url).getRequest(), Status.REMOVED, 0);
    }

    /** Records the new state of a download; its progress listener and, once it ends, EventBus hear of it. */
    void update(Request request, Status status, int progress) {
        Download download = new Download(request, status);
        downloads.put(request.getUrl(), download);
        ProgressListener listener = listeners.get(request.getUrl());
        if (listener != null && (status == Status.DOWNLOADING || status == Status.COMPLETED)) {
            listener.onProgress(status == Status.DOWNLOADING, progress);
        }
        if (status == Status.COMPLETED || status == Status.FAILED || status == Status.REMOVED) {
            EventBus.getDefault().post(new DownloadEventUpdate(download));
        }
    }
}
