/*
 * Lays out the video browser and leaves its content to a subclass. On create, the subclass fills
 * the subject drawer and then builds the class tabs, and it rebuilds the tabs on swipe-to-refresh.
 * The fields are package-visible so the drawer adapter and the tab fragments can read and set the
 * chosen subject.
 */
package com.norvivia.newlms.OfflineStudy;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.JazzyViewPager;

import java.util.ArrayList;

/**
 * The base of the video browser: a drawer listing the subjects and, beside it, the classes of the
 * chosen subject as tabs. A subclass fills the drawer (loadSideBar) and the tabs (setUpTabs).
 */
public abstract class VideoHomeActivityMy extends ManagedActivity {

    ActionBarDrawerToggle actionDrawerToggle;
    String currentTitle;
    Database.VideoCategory currentVideoCategory;
    DynamicTabAdapter mAdapter;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    PagerSlidingTabStrip myTabs;
    SwipeRefreshLayout swipeRefreshLayout;
    final ArrayList<Database.VideoCategory> videoSideArrayList = new ArrayList<>();
    VideoSideListAdapter videoSideListAdapter;
    JazzyViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_home);
        swipeRefreshLayout = findViewById(R.id.swipe);
        // A pull rebuilds the tabs with clearMode true, as a drawer tap does.
        swipeRefreshLayout.setOnRefreshListener(() -> setUpTabs(true));
        // The drawer is filled before the first setUpTabs, so a subject chosen there is in place
        // for the tabs.
        loadSideBar();
        setUpTabs(false);
    }

    public abstract void loadSideBar();

    public abstract void refreshPage();

    public abstract void setUpTabs(boolean clearMode);

    public abstract void loadTabPager();

    abstract void showTabsIfNeccessary();

    /**
     * myTabs is not assigned in this class; a subclass must set it before hidePager or showPager
     * runs.
     */
    void hidePager() {
        myTabs.setVisibility(View.GONE);
    }

    void showPager() {
        myTabs.setVisibility(View.VISIBLE);
    }
}
