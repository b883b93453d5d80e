/*
 * Shows one class tab of the chosen subject as a vertical list of the card's videos, queried when
 * the view is made.
 */
package com.norvivia.newlms.OfflineStudy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.VideoPlayers.Video;

import java.util.ArrayList;

/** A tab of the video browser: the videos of one class (argument "pos", a class code) in the chosen subject. */
public class OfflineVideoFragment extends Fragment {

    ManagedActivity activity;
    ArrayList<Video> videos;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Works only inside OfflineVideoActivity; the cast throws under any other host.
        OfflineVideoActivity host = (OfflineVideoActivity) getActivity();
        activity = host;
        // currentVideoCategory must be set before the tab is built; the videos of every open
        // catalogue are joined, with science.db's first when both exist.
        videos = host.database.getVideos(host.currentVideoCategory.getId(), getArguments().getString("pos"));
        OfflineVideoListAdapter adapter = new OfflineVideoListAdapter(this, host, videos);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(adapter.getVerticalLayoutManager());
        list.setAdapter(adapter);
        return list;
    }
}
