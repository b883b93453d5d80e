/*
 * Streams one HTTP response into a ".part" file next to the target path, then renames it into
 * place. Every state change goes to FetchDownloadManager under the raw url. The copy loop also
 * polls that manager's isDownloading to notice a cancel. setHttp and setPath must be called before
 * run, which reads both fields when it starts.
 */
package com.norvivia.newlms.Objects;

import android.os.Handler;
import android.os.Looper;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.InternetReader;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one file into a path on a background thread, through FetchDownloadManager so that
 * screens can follow and cancel it. The listeners hear on the main thread; a cancelled download
 * ends without a word.
 */
public class FileDownloader {

    public interface SuccessListener {
        void onSuccess(String path, String message);
    }

    public interface FailListener {
        void onFail(String message);
    }

    public interface ProgressListener {
        void onProgress(int percent);
    }

    /**
     * One cached pool is shared by all instances, so several downloads can run in parallel on
     * separate threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final ManagedActivity activity;
    private final String url;
    private final SuccessListener success;
    private final FailListener fail;
    private final ProgressListener progress;
    private boolean http = true;
    private String path = "";

    /** notify and encrypt are not used: no notification is shown and downloads are kept unencrypted. */
    public FileDownloader(ManagedActivity activity, String url, SuccessListener success, FailListener fail,
                          ProgressListener progress, boolean notify, boolean encrypt) {
        this.activity = activity;
        this.url = url;
        this.success = success;
        this.fail = fail;
        this.progress = progress;
    }

    /** Whether url is a web address; otherwise it is a path on the app's server. */
    public FileDownloader setHttp(boolean http) {
        this.http = http;
        return this;
    }

    public FileDownloader setPath(String path) {
        this.path = path;
        return this;
    }

    public void run() {
        FetchDownloadManager manager = FetchDownloadManager.getInstance(activity);
        Request request = new Request(url);
        // QUEUED is recorded before the task starts, so isDownloading is already true at the
        // loop's first check; without it the loop would return at once.
        manager.update(request, Status.QUEUED, 0);
        Handler main = new Handler(Looper.getMainLooper());
        // The manager stays keyed by url, not address, so cancel(url) still matches a
        // server-relative download.
        String address = http ? url : InternetReader.getServer(activity) + url;
        EXECUTOR.execute(() -> {
            File target = new File(path);
            File part = new File(path + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                // Any other code, such as 206 or 302, takes the IOException path and ends as
                // FAILED.
                if (connection.getResponseCode() != 200) throw new IOException("Server error " + connection.getResponseCode());
                // This is -1 when the length is unknown, and then every percent stays 0.
                int length = connection.getContentLength();
                target.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int shown = -1;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        // A cancel sets REMOVED, so this returns with no listener called; finally
                        // still deletes the partial file.
                        if (!manager.isDownloading(url)) return;
                        out.write(buffer, 0, n);
                        done += n;
                        // Long math keeps done*100 from overflowing; for example, 4096 of 10000
                        // bytes gives 40.
                        int percent = length > 0 ? (int) (done * 100 / length) : 0;
                        // Progress goes out only when the percent changes and stays below 100; 100
                        // is reported only by COMPLETED after the rename.
                        if (percent != shown && percent < 100) {
                            shown = percent;
                            manager.update(request, Status.DOWNLOADING, percent);
                            main.post(() -> progress.onProgress(percent));
                        }
                    }
                }
                // Catches a cancel that lands after the last read but before the rename.
                if (!manager.isDownloading(url)) return;
                if (!part.renameTo(target)) throw new IOException("Could not save " + path);
                manager.update(request, Status.COMPLETED, 100);
                main.post(() -> success.onSuccess(path, "Download complete"));
            } catch (IOException e) {
                // Listeners always get the fixed CONNECTION_ERROR text, never the exception's
                // message.
                manager.update(request, Status.FAILED, 0);
                main.post(() -> fail.onFail(InternetReader.CONNECTION_ERROR));
            } finally {
                // After a successful rename nothing is left to delete; after a failure or cancel
                // this removes the partial file.
                part.delete();
            }
        });
    }
}
