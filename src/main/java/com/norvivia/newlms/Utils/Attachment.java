package com.norvivia.newlms.Utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A file attached to a post (image, video, audio or document), as the server sends it or as picked
 * on the device; toString gives its JSON.
 */
public class Attachment extends JsonRecord {
    /** The kind of file showFileSelectionOption offers for audio. */
    public static final String AUDIO_FILTER = "audio/*";

    /** The icon of an attachment type; there is one set of icons, whatever the two flags ask for. */
    public static int getIcon(String type, boolean flag1, boolean flag2) {
        if (type.equalsIgnoreCase("VIDEO")) return R.drawable.video_icon;
        if (type.equalsIgnoreCase("AUDIO")) return R.drawable.audio_icon;
        return R.drawable.file_icon;
    }

    public void setId(String id) {
        put("id", id);
    }

    public String getType() {
        return get("type");
    }

    public void setType(String type) {
        put("type", type);
    }

    public String getName() {
        return get("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getUrl() {
        return Image.checkHttp(get("url"));
    }

    public void setUrl(String url) {
        put("url", url);
    }

    public String getImageUrl() {
        return Image.checkHttp(get("image"));
    }

    public void setImageUrl(String image) {
        put("image", image);
    }

    /** The file on the device, "" for one that is only on the server. */
    public String getFilePath() {
        return get("file_path");
    }

    public void setFilePath(String filePath) {
        put("file_path", filePath);
    }

    public boolean isUploaded() {
        return data.optBoolean("uploaded");
    }

    /** Just uploaded from this device, so its local file is still the one to show. */
    public boolean getRecentlyUploaded() {
        return data.optBoolean("recently_uploaded");
    }

    public void setUploaded(boolean uploaded) {
        put("uploaded", uploaded);
    }

    public void setRTMPUrl(String url) {
        put("rtmpurl", url);
    }

    public void setRTMPDownloadURL(String url) {
        put("d_url", url);
    }

    public void setVideoSnapshotUrl(String url) {
        put("snapshot", url);
    }

    public void setSnapShotName(String name) {
        put("snapshot_name", name);
    }

    public void setAttachmentFileSize(String size) {
        put("file_size", size);
    }

    public void setVideoLength(String length) {
        put("video_length", length);
    }

    // ---- what an upload sends with the file

    public long getFileSize(ManagedActivity activity) {
        return new File(getFilePath()).length();
    }

    public InputStream getInputStream(ManagedActivity activity) throws IOException {
        return new FileInputStream(getFilePath());
    }

    public boolean isAudio() {
        return getType().equalsIgnoreCase("AUDIO");
    }

    /** The video's first frame as Base64 JPEG text (thumbnail-sized when small); "" when it can't be read. */
    public String getVideoSnapShotAsString(ManagedActivity activity, boolean small) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getFilePath());
            Bitmap frame = retriever.getFrameAtTime();
            if (small) frame = ThumbnailUtils.extractThumbnail(frame, 320, 180);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            return MyBase64.encode(jpeg.toByteArray());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getVideoLengthAsString(ManagedActivity activity) {
        return getLength();
    }

    public String getAudioLengthAsString(ManagedActivity activity) {
        return getLength();
    }

    /** The media file's length as "m:ss"; "" when it can't be read. */
    private String getLength() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getFilePath());
            long seconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
