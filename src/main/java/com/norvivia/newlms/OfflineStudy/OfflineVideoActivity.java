/*
 * Runs the offline video study screen on top of VideoHomeActivityMy. onCreate checks the
 * memory-card validity date stored under "msfasdf" and, when it no longer gives a positive day
 * count, fetches a fresh one from the server before deciding whether to send the user to Activate.
 * loadSideBar opens the local Database, fills the drawer with its subjects and picks the current
 * subject. loadTabPager reads database and currentVideoCategory, so loadSideBar must have run
 * first; it then builds one OfflineVideoFragment page per class code. The options menu offers
 * deactivation, which clears the per-product records that isActivated reads.
 */
package com.norvivia.newlms.OfflineStudy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OfflineVideoActivity extends VideoHomeActivityMy {

    /**
     * Opened and loaded in loadSideBar and read again by loadTabPager; it is null until
     * loadSideBar runs.
     */
    Database database;
    /**
     * Class codes shown as tabs; getItem and getPageTitle index into this list, while the
     * adapter's page count is fixed when mAdapter is built.
     */
    ArrayList<String> currentClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The server is asked only when the stored date no longer gives a positive day count, so a
        // valid card skips the network call.
        if(!isSDValid()){
            getValidity(result -> {
                // This runs after getValidity has saved the server's reply, so the checks below
                // read the fresh date; trial mode skips all of them.
                if(!isActivated()&&!Application.isProductTrialMode) {
                    if(!isSDValid()){
                        // getSDExpirationDays is negative for a past date, so Math.abs turns, say,
                        // -5 into 5 for the message.
                        showAlert("Access for offline study expired " + Global.formatText(Math.abs(getSDExpirationDays()),"day") + " ago", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                openteinoad();
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        }, "REACTIVATE", "EXIT");
                    }
                    else{
                        openteinoad();
                    }
                }
            });
        }
        setTitle(currentTitle);
    }
    /**
     * Forwards the "key" and "name" extras to Activate and finishes this screen, so going back
     * does not return here.
     */
    final void openteinoad(){
        final Intent i = new Intent(OfflineVideoActivity.this,Activate.class);
        i.putExtra("key",getIntent().getStringExtra("key"));
        i.putExtra("name",getIntent().getStringExtra("name"));
        startActivity(i);
        finish();
    }
    private boolean isActivated(){
        // True when the "xdup", "actpin" and per-product "key_<key>" records are all non-empty, or
        // when the card date is still valid.
        return (global.readrec("xdup").length()>0&&global.readrec("actpin").length()>0&&global.readrec("key_"+getIntent().getStringExtra("key")).length()>0)||isSDValid();
    }
    private int getSDExpirationDays(){
        // -1 is the default when nothing has been saved; getExpirationDays cannot parse it and
        // returns 0.
        final String info = global.readrec("msfasdf","-1");
        return getExpirationDays(info);
    }
    private boolean isSDValid(){
        final String info = global.readrec("msfasdf","-1");
        // No saved date counts as invalid.
        if(info.equalsIgnoreCase("-1"))
            return false;
        int days = getExpirationDays(info);
        Log.d("dfdfdfdfdfd","sd will expire in " + days);
        return (days>0);
    }
    public int getExpirationDays(String info){
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = dateFormat.parse(info);
            Calendar c = Calendar.getInstance();
            // Milliseconds between midnight of the parsed date and now, divided by 86400000 with
            // integer division truncating toward zero: at noon, a date three days ahead gives 2.5
            // days, so 2, while tomorrow's date gives 0, which isSDValid treats as expired.
            final long miles = (date.getTime() - c.getTimeInMillis())/86400000;
            return (int)miles;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Posts the user id to the validity endpoint; the reply is saved as the new "msfasdf" value
     * before listener runs, so callers see it through isSDValid.
     */
    final void getValidity(final OnActionCompleteListener listener){
        InternetReader rd = new InternetReader(this);
        rd.setUrl("functions.php?sdcard_validity=true");
        rd.addParams("userid",getMyAccountSingleton().getId());
        // On a connection error, RETRY repeats the whole request with the same listener; CANCEL
        // drops it, and the listener is then never called.
        rd.setOnErrorListener(error -> showAlert("Could not connect","RETRY", "CANCEL", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                getValidity(listener);
            }

            @Override
            public void onCancel() {

            }
        }));
        rd.setOnInternetCompleteListener(response -> {
            Log.d("dfdfdfdfdfd","validity>>>" + response);
            global.saverec("msfasdf",response);
            listener.onComplete(response);
        });
        rd.setShowProgress(true);
        rd.setProgressMessage("Validating memory card");
        rd.start();
    }

    @Override
    public void loadSideBar() {

        // The database must be loaded before getSubjects or getSubjectClasses are read here and in
        // loadTabPager.
        database = new Database(global,this);
        database.load();
        // With no recorded "sdversion", the version is inferred from the database files under
        // Videos: science.db alone gives "201801", arts.db alone "201802", neither "2018"; when
        // both exist, both calls run and "201802" is applied second.
        if(global.readrec("sdversion").equalsIgnoreCase("")){
            File scienceDb = new File(global.getroot() + "Videos/science.db");
            File artsDb = new File(global.getroot() + "Videos/arts.db");
            if(scienceDb.exists())
                new Database(global,this).updateDbVersion("201801");
            if(artsDb.exists())
                new Database(global,this).updateDbVersion("201802");
            if(!scienceDb.exists() && !artsDb.exists())
                new Database(global,this).updateDbVersion("2018");
        }

        try {
            // Restores the subject index saved under "lastvideosel" (default "0"); any exception,
            // such as an index past the end of the list, falls back to the first subject.
            currentVideoCategory = database.getSubjects().get(Application.getIntegerValue(global.readrec("lastvideosel","0")));
        }catch (Exception e){
            currentVideoCategory = database.getSubjects().get(0);
        }

        currentTitle = currentVideoCategory.getSubject();
        setTitle(currentTitle);


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


        // The list is cleared before refilling, so a repeated call does not duplicate subjects.
        videoSideArrayList.clear();
        videoSideArrayList.addAll(database.getSubjects());
        Log.d("OfflineVideoActivity","sidebar has " + videoSideArrayList.size());

        videoSideListAdapter = new VideoSideListAdapter(this,videoSideArrayList);

        mDrawerList.setAdapter(videoSideListAdapter);
        // Each entry handles its own selection in onSideClick; the position is then saved under a
        // key built from the "id" extra. Exceptions from any of these steps are ignored.
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> {
            try{
                videoSideListAdapter.entries.get(position).onSideClick();
                currentTitle = videoSideListAdapter.entries.get(position).getText();
                saveSettings("lastpage_" + getIntent().getStringExtra("id"), String.valueOf(position));
            }catch(Exception ex){}
        });

        try {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            // Both title changes call invalidateOptionsMenu, so the action bar menu is rebuilt for
            // the open or closed state.
            actionDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
                // Called when a drawer has settled in a completely open state.
                public void onDrawerOpened(View drawerView) {
                    setTitle("Menu");
                    invalidateOptionsMenu();
                }

                // Called when a drawer has settled in a completely closed state.
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);

                    setTitle(currentTitle);
                    invalidateOptionsMenu();
                }
            };
            actionDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.addDrawerListener(actionDrawerToggle);

            // Shows the home icon the toggle uses; onOptionsItemSelected passes taps on it to the
            // toggle.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }catch (Exception ex){}
    }


    @Override
    public void refreshPage() {
    }

    @Override
    public void setUpTabs(final boolean clearMode) {
        // Rebuilds the tabs from scratch, then stops the pull-to-refresh spinner.
        loadTabPager();
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void loadTabPager() {

        viewPager = findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);

        // The default class codes come from the database for the current subject.
        currentClass = database.getSubjectClasses(currentVideoCategory.getId());

        final String sclass = global.readrec("sdclass");
        // Only a "2017" card overrides them, and a missing record reads as "2018". "sdclass"
        // values 1, 2 or 3 pick the single senior code 4, 5 or 6; any other value gives all three
        // senior or all three junior codes, depending on getIsSeniorSchool.
        if(global.readrec("sdversion","2018").equalsIgnoreCase("2017")){
            if(sclass.equalsIgnoreCase("1")) {
                currentClass.clear();
                currentClass.add("4");
            }
            else if(sclass.equalsIgnoreCase("2")) {
                currentClass.clear();
                currentClass.add("5");
            }
            else if(sclass.equalsIgnoreCase("3")) {
                currentClass.clear();
                currentClass.add("6");
            } else {
                currentClass.clear();
                if(global.getIsSeniorSchool()){
                    currentClass.add("4");currentClass.add("5");currentClass.add("6");
                }
                else{
                    currentClass.add("1");currentClass.add("2");currentClass.add("3");
                }
            }
        }

        // Each page receives its class code as the "pos" argument; a failure while building the
        // arguments still returns a fragment without them.
        mAdapter =
                new DynamicTabAdapter(this,getSupportFragmentManager(),viewPager,currentClass.size()){

                    @Override
                    public Fragment getItem(int position) {
                        OfflineVideoFragment fragment = new OfflineVideoFragment();
                        try{
                            Bundle args = new Bundle();
                            args.putString("pos",currentClass.get(position));
                            fragment.setArguments(args);
                        }catch(Exception ex){}
                        return fragment;
                    }
                    @Override
                    public CharSequence getPageTitle(int position) {
                        // Codes 1–3 are junior years and 4–6 senior years; any other code gets an
                        // empty title.
                        String v = currentClass.get(position);
                        if(v.equalsIgnoreCase("1")) return "Junior Secondary 1";
                        if(v.equalsIgnoreCase("2")) return "Junior Secondary 2";
                        if(v.equalsIgnoreCase("3")) return "Junior Secondary 3";
                        if(v.equalsIgnoreCase("4")) return "Senior Secondary 1";
                        if(v.equalsIgnoreCase("5")) return "Senior Secondary 2";
                        if(v.equalsIgnoreCase("6")) return "Senior Secondary 3";
                        return "";
                    }
                };
        viewPager.setAdapter(mAdapter);
        // Converts 4 dp to pixels for the screen density, e.g. 8 px at a density of 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        mAdapter.notifyDataSetChanged();


        myTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        myTabs.setShouldExpand(true);
        myTabs.setViewPager(viewPager);
        myTabs.setTextColor(Color.parseColor(getCurrentSchoolSingleton().getTheme()));

        // Pull-to-refresh is disabled while a finger is on the pager, so horizontal swipes are not
        // taken as refresh gestures, and it is re-enabled on ACTION_UP. Returning false lets the
        // pager still handle the touch.
        viewPager.setOnTouchListener((v, event) -> {
            swipeRefreshLayout.setEnabled(false);
            if (event.getAction() == MotionEvent.ACTION_UP)
                swipeRefreshLayout.setEnabled(true);
            return false;
        });
        showTabsIfNeccessary();
    }

    @Override
    void showTabsIfNeccessary(){
        // A single class, or none, needs no tab strip.
        if(currentClass.size()<=1){
            hidePager();
        }
        else {
            showPager();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_home, menu);
        // Of these items only deactivate can stay visible, and it is hidden in trial mode.
        menu.findItem(R.id.activationcodes).setVisible(false);
        menu.findItem(R.id.deactivate).setVisible(!Global.isProductTrialMode);
        menu.findItem(R.id.history).setVisible(false);
        menu.findItem(R.id.addvideo).setVisible(false);
        menu.findItem(R.id.newsubject).setVisible(false);
        menu.findItem(R.id.editcategory).setVisible(false);
        menu.findItem(R.id.newcategory).setVisible(false);
        menu.findItem(R.id.addvideo).setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The drawer toggle gets the home-button tap first.
        if ((actionDrawerToggle != null) && actionDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if(item.getItemId()==R.id.deactivate){
            // The deactivation flow runs from onCancel; onSelect does nothing.
            showAlert("Are you sure you want to deactivate this product?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {}
                @Override
                public void onCancel() {
                    // Prefills the dialog with the pin stored under "actpin_<key>".
                    final String mypin = global.readrec("actpin_" + getIntent().getStringExtra("key"));
                    showTextProviderDialog("Enter the code used for activation", mypin, 1, new StringSelectionListener() {
                        @Override
                        public void onSelection(String pin) {
                            FunctionCaller fn = new FunctionCaller(OfflineVideoActivity.this);
                            fn.deActivateCode(getMyAccountSingleton().getPhone(), pin, new StringRequestSuccessFailListener() {
                                @Override
                                public void onSuccess(String response) {
                                    // Clearing "key_<key>" makes isActivated false unless the card
                                    // date is still valid, so the activation check in onCreate can
                                    // send the user to Activate again.
                                    global.saverec("actpin_" + getIntent().getStringExtra("key"),"");
                                    global.saverec("key_" + getIntent().getStringExtra("key"),"");
                                    showAlert("Product deactivated successfully", new OnAlertButtonClickListener() {
                                        @Override
                                        public void onSelect() {
                                            finish();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }, "Close");
                                }

                                // A failed deactivation shows nothing and leaves the stored
                                // records unchanged.
                                @Override
                                public void onFail(String response) {

                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }, "Cancel", "Deactivate");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
