package com.norvivia.newlms;

import android.content.SharedPreferences;
import android.os.StatFs;
import android.widget.ImageView;

import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The application object. Holds the records kept on the device (the signed-in account, its
 * password, cached server answers) and the helpers inherited from Utils.Application.
 */
public class Global extends Application {

    public static final String ACCOUNT = "account";

    @Override
    public void onCreate() {
        super.onCreate();
        InternetReader.getServer(this);
    }

    private SharedPreferences records() {
        return getSharedPreferences("records", MODE_PRIVATE);
    }

    public void saverec(String key, String value) {
        records().edit().putString(key, value).apply();
    }

    public String readrec(String key) {
        return readrec(key, "");
    }

    public String readrec(String key, String defaultValue) {
        return records().getString(key, defaultValue);
    }

    public String getLoginPassword() {
        return new User().fromJSONObject(readrec(ACCOUNT)).getRawPassword();
    }

    public void loadWebImage(ImageView imageView, String url, int placeholder, ManagedActivity activity) {
        loadImage(imageView, url, placeholder, null);
    }

    /** Shows the image at url; loaded hears when it has loaded or failed. */
    public void loadWebImage(ImageView imageView, String url, ManagedActivity activity, OnActionCompleteListener loaded) {
        loadImage(imageView, url, R.drawable.user, new Callback() {
            @Override
            public void onSuccess() {
                loaded.onComplete(url);
            }

            @Override
            public void onError() {
                loaded.onComplete(url);
            }
        });
    }

    public void loadWebImageWithPlaceholder(ImageView imageView, String url, ManagedActivity activity, int placeholder) {
        loadImage(imageView, url, placeholder, null);
    }

    /** Shows the image at url, with placeholder while it loads and when there is none or it fails. */
    void loadImage(ImageView imageView, String url, int placeholder, Callback callback) {
        if (url == null || url.trim().isEmpty()) {
            imageView.setImageResource(placeholder);
            if (callback != null) callback.onError();
            return;
        }
        Picasso.with(this).load(url).placeholder(placeholder).error(placeholder).into(imageView, callback);
    }

    /** Shows the image at url (the user placeholder when none), described by name. */
    public void loadWebImage(ImageView imageView, String url, ManagedActivity activity, String name) {
        imageView.setContentDescription(name);
        loadImage(imageView, url, R.drawable.user, null);
    }

    /** Shows the image at url with placeholder while it loads; callback hears the outcome. */
    public void loadWebImage(ImageView imageView, String url, ManagedActivity activity, Callback callback, int placeholder) {
        loadImage(imageView, url, placeholder, callback);
    }

    // ---- offline study (memory card)

    /**
     * The memory card's root folder, ending in "/": where the last scan found the card (record
     * "sdroot"), else the system property lms.sdcard, else the device's shared storage.
     */
    public String getroot() {
        String root = readrec("sdroot", System.getProperty("lms.sdcard", android.os.Environment.getExternalStorageDirectory().getPath()));
        return root.endsWith("/") ? root : root + "/";
    }

    /** Whether the signed-in student is in a senior class (level "SS1", "Senior Secondary 2", ...). */
    public boolean getIsSeniorSchool() {
        return new User().fromJSONObject(readrec(ACCOUNT, "{}")).getLevel().toUpperCase().startsWith("S");
    }

    /** "1 day", "3 days". */
    public static String formatText(int count, String word) {
        return com.norvivia.newlms.Objects.Post.formatText(count, word);
    }

    /** Line breaks of plain text as HTML line breaks. */
    public static String createNewLine(String text) {
        return text == null ? "" : text.replace("\n", "<br>");
    }

    // ---- timeline posts

    /** The text without its HTML tags. */
    public static String escapeHtml(String html) {
        return html.replaceAll("<[^>]*>", "");
    }

    /** The text without the quote marks the server may leave in it. */
    public static String removeQuots(String text) {
        return text.replace("\"", "");
    }

    /** The flag asks nothing of this loader. */
    public void loadWebImageWithPlaceholder(ImageView imageView, String url, ManagedActivity activity, int placeholder, boolean flag) {
        loadWebImageWithPlaceholder(imageView, url, activity, placeholder);
    }

    /** The size asks nothing of this loader: the view scales the image. */
    public void loadWebImage(ImageView imageView, String url, ManagedActivity activity, int placeholder, int size) {
        loadWebImage(imageView, url, placeholder, activity);
    }

    // ---- lesson downloads

    /** Downloads stop when less than this is free in internal memory. */
    public static final long MIN_SPACE_SIZE = 50L * 1024 * 1024;

    /** The app's download folder (made when missing), in the internal memory of the screen in front. */
    public static String getAppDownloadPath() {
        File folder = new File(ManagedActivity.getInstance().getFilesDir(), "Downloads");
        folder.mkdirs();
        return folder.getPath();
    }

    /** Bytes free for downloads; -1 when unknown. */
    public static Long getInternalAvailableSpace() {
        try {
            return new StatFs(getAppDownloadPath()).getAvailableBytes();
        } catch (RuntimeException e) {
            return -1L;
        }
    }
}
