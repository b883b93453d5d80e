package com.norvivia.newlms;

import android.content.SharedPreferences;
import android.os.StatFs;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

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

    // ---- lesson downloads (issue 6)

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
