package com.norvivia.newlms.Utils;

import com.norvivia.newlms.ManagedActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Looks for the memory card: the Videos folder on each storage volume (the card's last known
 * root, then each volume Android mounts under /storage). The card's root, once found, is the
 * record "sdroot" that Global.getroot() reads.
 */
public class SDCardScanner {

    private final ManagedActivity activity;

    public SDCardScanner(ManagedActivity activity) {
        this.activity = activity;
    }

    /**
     * Lists the files in the Videos folder of one volume (-1: every volume), hidden ones only when
     * asked, and hands on {"files":[readable paths],"error_files":[unreadable or empty ones]} as text.
     */
    public void verifyFolders(int volume, boolean withHidden, OnActionCompleteListener listener) {
        List<File> volumes = new ArrayList<>();
        volumes.add(new File(activity.global.getroot()));
        File[] mounted = new File("/storage").listFiles();
        if (mounted != null) volumes.addAll(Arrays.asList(mounted));
        JSONArray files = new JSONArray();
        JSONArray errorFiles = new JSONArray();
        for (File root : volume < 0 ? volumes : volumes.subList(volume, volume + 1)) {
            File[] found = new File(root, "Videos").listFiles();
            if (found == null) continue;
            for (File file : found) {
                if (file.isHidden() && !withHidden) continue;
                (file.canRead() && file.length() > 0 ? files : errorFiles).put(file.getPath());
            }
        }
        try {
            listener.onComplete(new JSONObject().put("files", files).put("error_files", errorFiles).toString());
        } catch (JSONException ignored) {
            // two arrays always go in
        }
    }

    /** Takes the card's root from a scan (the first volume whose Videos folder holds a catalogue) and remembers it. */
    public void callAnalyze(String result, OnActionCompleteListener listener) {
        try {
            JSONArray files = new JSONObject(result).getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                File file = new File(files.getString(i));
                if (file.getName().endsWith(".db")) {
                    activity.global.saverec("sdroot", file.getParentFile().getParent());
                    break;
                }
            }
        } catch (JSONException ignored) {
            // not a scan: the root stays
        }
        listener.onComplete(result);
    }
}
