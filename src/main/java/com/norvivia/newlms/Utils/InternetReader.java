/*
 * Builds one HTTP POST to the app's server from the params and file parts that the setters
 * collect, then sends it with start. On a shared thread pool it opens the connection and writes a
 * url-encoded form when no parts were added, or a multipart body otherwise, then reads the reply.
 * Every outcome goes through deliver, which posts to the main thread, closes the optional progress
 * dialog and calls at most one of the two listeners. loadFromCache wraps the success listener so
 * that answers are saved and replayed. uploadAllData with a delegate sends the same params and
 * parts through the upload service instead. Set url, params and listeners before starting.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadStatusDelegate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends form parameters (multipart when a file or stream body is added) to the app's server on a
 * background thread, and hands the reply text to OnInternetComplete, or the error text to
 * onError, on the main thread.
 */
public class InternetReader {

    /**
     * Called on the main thread with the reply body, but only for status codes below 400 or a
     * replayed kept answer.
     */
    public interface OnInternetCompleteListener {
        void OnInternetComplete(String response);
    }

    /**
     * Called on the main thread with the server's error body, "Server error" plus the code,
     * CONNECTION_ERROR, or an exception message from the upload-service path.
     */
    public interface OnErrorListener {
        void onError(String error);
    }

    private interface StreamSource {
        InputStream open() throws IOException;
    }

    /**
     * One file field of the multipart body, which both adders name "file". path is set only for
     * parts made from a File and stays null for stream parts.
     */
    private static class Part {
        final String name;
        final String fileName;
        final StreamSource source;
        String path; // the file on the device, which the upload service sends

        Part(String name, String fileName, StreamSource source) {
            this.name = name;
            this.fileName = fileName;
            this.source = source;
        }
    }

    /**
     * Extends IOException so that post can throw it under its own signature; start catches it
     * first, so the server's text, not CONNECTION_ERROR, reaches onError.
     */
    private static class ServerError extends IOException {
        ServerError(String message) {
            super(message);
        }
    }

    public static final String CONNECTION_ERROR = "Could not connect. Please check your internet connection";
    /**
     * One cached pool shared by all instances: each start reuses an idle thread or creates one, so
     * requests run side by side.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static String defimagedir = "";
    public static String blogimagedir = "";

    public OnInternetCompleteListener onInternetCompleteListener;
    public OnErrorListener onErrorListener;

    private final ManagedActivity activity;
    /**
     * Insertion order is kept, so fields go out in the order they were added, and the cache key in
     * loadFromCache depends on that order; adding a key again replaces its value but keeps its
     * first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<Part> parts = new ArrayList<>();
    private String url = "";
    private boolean showProgress = false;
    private String progressMessage = "Please wait...";

    public InternetReader(ManagedActivity activity) {
        this.activity = activity;
    }

    /** The server's address: the system property lms.server when set, else the string server_url. */
    public static String getServer(Context context) {
        String server = System.getProperty("lms.server", context.getString(R.string.server_url));
        // Example: a server_url of "host/api" becomes "host/api/", so url is appended after the
        // slash and images sit under "host/api/uploads/".
        if (!server.endsWith("/")) server += "/";
        defimagedir = server + "uploads/";
        blogimagedir = server + "uploads/";
        return server;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParams(String key, String value) {
        // A null value is stored as "", so both body writers always have text to encode or write.
        params.put(key, value == null ? "" : value);
    }

    public void setParams(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) addParams(entry.getKey(), entry.getValue());
    }

    public void addInputStreamBody(File file) {
        parts.add(new Part("file", file.getName(), () -> new FileInputStream(file)));
        // The absolute path is kept for the delegate upload, which sends files by path; each send
        // through start opens a fresh FileInputStream.
        parts.get(parts.size() - 1).path = file.getAbsolutePath();
    }

    public void addInputStreamBody(String name, long size, InputStream stream) {
        parts.add(new Part("file", name, () -> stream));
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }

    public void setOnInternetCompleteListener(OnInternetCompleteListener listener) {
        onInternetCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void uploadAllData() {
        start();
    }

    public void start() {
        // The address is the server plus url as given, so a leading slash in url would double the
        // slash; "login.php" gives "host/api/login.php".
        String address = getServer(activity) + url;
        // The dialog is shown from the calling thread, so start must run on the main thread when
        // showProgress is set.
        if (showProgress) {
            activity.pd.setMessage(progressMessage);
            activity.pd.show();
        }
        EXECUTOR.execute(() -> {
            try {
                deliver(true, post(address));
            } catch (ServerError e) {
                deliver(false, e.getMessage());
            } catch (IOException e) {
                // Timeouts, unknown hosts, malformed addresses and other I/O failures all reach
                // onError as the same CONNECTION_ERROR text.
                deliver(false, CONNECTION_ERROR);
            }
        });
    }

    private void deliver(boolean success, String text) {
        // Always posted, so a kept answer from loadFromCache also arrives later, on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (showProgress && activity.pd.isShowing() && !activity.isFinishing()) activity.pd.dismiss();
            if (success && onInternetCompleteListener != null) onInternetCompleteListener.OnInternetComplete(text);
            if (!success && onErrorListener != null) onErrorListener.onError(text);
        });
    }

    private String post(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // 15 s to connect and 60 s between reads; going over either throws SocketTimeoutException,
        // which start reports as CONNECTION_ERROR.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setDoOutput(true);
        String boundary = "----lms" + System.nanoTime();
        connection.setRequestProperty("Content-Type", parts.isEmpty()
                ? "application/x-www-form-urlencoded; charset=utf-8"
                : "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            if (parts.isEmpty()) writeForm(out);
            else writeMultipart(out, boundary);
        }
        int code = connection.getResponseCode();
        // getInputStream throws for codes of 400 and up, so the error stream is read in that case;
        // it can be null, which leaves the body empty.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) copy(in, body);
        String text = body.toString("UTF-8");
        // Example: a 500 with an empty body becomes "Server error 500"; when there is a body, that
        // body becomes the error text.
        if (code >= 400) throw new ServerError(text.isEmpty() ? "Server error " + code : text);
        return text;
    }

    private void writeForm(OutputStream out) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs are joined by '&': {a="1 2", b="x"} is sent as a=1+2&b=x.
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        out.write(form.toString().getBytes("UTF-8"));
    }

    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Part part : parts) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name
                    + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            try (InputStream in = part.source.open()) {
                copy(in, out);
            }
            out.write("\r\n".getBytes("UTF-8"));
            // Reported on the worker thread after each whole part: with three parts, integer
            // division gives 33, 66 and 100.
            if (progressListener != null) progressListener.onProgressChanged(100 * (parts.indexOf(part) + 1) / parts.size());
        }
        if (progressListener != null) progressListener.onProgressCompleted();
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
    }

    // ---- answers kept on the device

    /**
     * Hands on the answer kept from the last such request (same url and params), if any; then, when
     * refresh is true or nothing is kept, asks the server and keeps its answer.
     */
    public void loadFromCache(boolean refresh) {
        // Example: url "news.php" with params {page=1} gives the key "cache news.php{page=1}"; the
        // same params added in a different order are kept under a different key.
        String key = "cache " + url + params;
        String kept = activity.global.readrec(key, null);
        if (kept != null) deliver(true, kept);
        if (kept != null && !refresh) return;
        // Wraps whatever success listener is set now, so set it before calling this; setting
        // another listener later stops the saving. With refresh true and a kept answer, the
        // listener is called twice, first with the kept answer and then with the fresh one.
        OnInternetCompleteListener listener = onInternetCompleteListener;
        setOnInternetCompleteListener(response -> {
            activity.global.saverec(key, response);
            if (listener != null) listener.OnInternetComplete(response);
        });
        start();
    }

    // ---- uploads

    private Attachment attachment;
    private OnStreamProgressChangedListener progressListener;

    /** The attachment whose file a stream body reads: the upload service sends files from their paths. */
    public void addAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /** Hears, from the sending thread, how much of the multipart body has gone. */
    public void setOnProgressChangeListener(OnStreamProgressChangedListener listener) {
        progressListener = listener;
    }

    /**
     * Sends the params and files as a multipart upload through the upload service (its UploadService
     * is declared in the manifest) under uploadId; delegate hears its progress and outcome.
     */
    public void uploadAllData(UploadStatusDelegate delegate, String uploadId) {
        try {
            MultipartUploadRequest request = new MultipartUploadRequest(activity, uploadId, getServer(activity) + url);
            for (Map.Entry<String, String> entry : params.entrySet()) request.addParameter(entry.getKey(), entry.getValue());
            for (Part part : parts) {
                // Stream parts have no path, so they send the attachment's file.
                request.addFileToUpload(part.path != null ? part.path : attachment.getFilePath(), part.name, part.fileName);
            }
            // On this path no progress dialog is shown and OnInternetComplete is not called; the
            // delegate hears the outcome.
            request.setDelegate(delegate).startUpload();
        } catch (IOException e) {
            deliver(false, e.getMessage());
        }
    }
}
