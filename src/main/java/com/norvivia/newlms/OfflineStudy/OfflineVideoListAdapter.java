/*
 * Binds one offline video row per position and decides what a tap on the row does. Each row takes
 * its Video from fragment.videos instead of the entry passed in. A video not found on the memory
 * card shows a notice, and a tap on it rescans the card with SDCardScanner, then plays the video
 * or reports it missing. In trial mode only the first two rows play.
 */
package com.norvivia.newlms.OfflineStudy;

import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.SDCardScanner;
import com.norvivia.newlms.VideoPlayers.Video;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

class OfflineVideoListAdapter extends DynamicRecyclerAdapter {

    final OfflineVideoFragment fragment;

    /**
     * The list passed to super and fragment.videos must stay in the same order, because getView
     * indexes fragment.videos by the adapter position.
     */
    OfflineVideoListAdapter(OfflineVideoFragment fragment, ManagedActivity activity, ArrayList arrayList) {
        super(activity, arrayList);
        this.fragment = fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.offline_video_item;
    }

    @Override
    public boolean isFiltered(Object entry, String query) {
        // Returns false for every entry and query.
        return false;
    }

    @Override
    public void getView(final int position, Object entry, View convertView) {
        final TextView name = (TextView) convertView.findViewById(R.id.name);
        final TextView need = (TextView) convertView.findViewById(R.id.need);
        final Video video = fragment.videos.get(position);
        name.setText(video.getVideoName());
        // Availability is read once at bind time and captured by the click handler, so a tap acts
        // on that state until the row is rebound.
        final boolean isAvailable = video.isAvailableOffline(fragment.activity.global);
        need.setText(isAvailable ? "" : "Not found in memory card. Tap to scan memory card again");
        need.setVisibility(video.isAvailableOffline(fragment.activity.global) ? View.GONE : View.VISIBLE);
        convertView.setOnClickListener(view -> {
            if(!isAvailable){
                SDCardScanner sc = new SDCardScanner(fragment.activity);
                // verifyFolders receives -1 and false as they stand and delivers its result as a
                // JSON string.
                sc.verifyFolders(-1, false, new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object object) {
                        String result = (String) object;
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONArray files = json.getJSONArray("files");
                            JSONArray error_files = json.getJSONArray("error_files");
                            // Analysis runs only when the scan reports files or error files; with
                            // both lists empty, or on any JSON error, the tap does nothing more.
                            if ((files.length() > 0) || (error_files.length() > 0)) {
                                new SDCardScanner(fragment.activity).callAnalyze(result, response -> {
                                    // Availability is checked again after analysis; this value
                                    // shadows the bind-time one.
                                    boolean isAvailable = video.isAvailableOffline(fragment.activity.global);
                                    if(!isAvailable)
                                        fragment.activity.showAlert("Video not found.");
                                    else
                                        video.playOffline(fragment.activity);
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                // An unavailable row never reaches the trial check or direct playback.
                return;
            }
            if(Application.isProductTrialMode){
                // In trial mode positions 0 and 1 play; position 2 and beyond show the activation
                // prompt.
                if(position>1){
                    fragment.activity.showAlert("Only the first 2 videos can play in trial mode. Please activate the product");
                    return;
                }
            }
            video.playOffline(fragment.activity);
        });
    }
}
