/*
 * Lists lesson notes for a chosen class, term and subject, drawing first from a per-selection
 * cache in saved settings and then from the server. onCreate restores the last saved choice and
 * loads it, or opens the chooser when no class is saved; the chooser and a sticky NoteRefreshEvent
 * both reload. Tapping a row posts a sticky NoteOpenEvent with the note id and closes the screen,
 * long-pressing offers deletion, and the menu starts a blank note in the editor or reopens the
 * chooser. The fields currentClass, currentTerm and currentSubject are shared by loading, caching
 * and the new-note Intent, so they must be set before loadView runs.
 */
package com.norvivia.newlms.NoteManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Events.NoteOpenEvent;
import com.norvivia.newlms.Objects.Events.NoteRefreshEvent;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SmartLesson.VoicePresentationActivity;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteListActivity extends ManagedActivity {
    ListView lv;
    NoteListAdapter noteListAdapter;

    private String currentSubject = "";
    private String currentClass = "";
    private String currentTerm = "";
    /**
     * Replaced by each parseData call; the adapter and the click handlers read whichever list is
     * current.
     */
    ArrayList<Note> notes = new ArrayList<>();
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list_list);
        lv = findViewById(R.id.listView);
        setTitle("Draft Lessons");

        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(() -> loadView());

        currentSubject = getSettings("subject");
        currentClass = getSettings("class");
        currentTerm = getSettings("term");
        // Posted so the refresh indicator is set after the layout is attached. This also triggers
        // the first load of the saved choice, or with none saved the first chooser.
        mSwipeRefreshLayout.post(() -> {
            if (currentClass.isEmpty()) {
                showSelectionDialog(true);
                return;
            }
            mSwipeRefreshLayout.setRefreshing(true);
            loadView();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Being sticky, a refresh posted while this screen was not subscribed is delivered on
     * subscription. Removing it stops it being delivered again on later subscriptions.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoteRefreshEvent event) {
        NoteRefreshEvent stickyEvent =
                EventBus.getDefault().getStickyEvent(NoteRefreshEvent.class);
        if (stickyEvent != null) {

            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        // Posted like the first load, so the refresh indicator shows before the reload starts.
        mSwipeRefreshLayout.post(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            loadView();
        });
    }

    /**
     * isShowingFirst is true only for the automatic chooser at startup. Cancelling then closes the
     * screen, since there is no selection to show, while cancelling from the menu keeps the
     * current list.
     */
    void showSelectionDialog(boolean isShowingFirst) {
        FunctionCaller functionCaller = new FunctionCaller(NoteListActivity.this);

        functionCaller.showSubjectOrClassChooserDialog(true, false, true, true, new SchoolSettingSelectionListener() {
            @Override
            public void onSelected(String subject, String term, String schoolClass, String unusedFirst, String unusedSecond, String unusedThird) {
                // The chooser returns names. They are mapped to ids through the current school and
                // saved, so the next onCreate reuses them.
                currentSubject = getCurrentSchool().findSubjectId(subject);
                currentClass = getCurrentSchool().findClassId(schoolClass);
                currentTerm = getCurrentSchool().findTermId(term);
                saveSettings("subject", currentSubject);
                saveSettings("class", currentClass);
                saveSettings("term", currentTerm);
                mSwipeRefreshLayout.post(() -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadView();
                });
            }

            @Override
            public void onNothingSelected() {
                if (isShowingFirst) finish();
            }
        });
    }

    /**
     * The cache key joins class, term and subject ids. For example, "3", "1" and "12" give
     * "data_3_1_12". Any failure to read or parse the cache is ignored, and the network request runs
     * anyway.
     */
    void loadView() {
        try {
            parseData(getSettings("data_" + currentClass + "_" + currentTerm + "_" + currentSubject));
        } catch (Exception e) {
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("schoolfunctions.php?getnotes=true");
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("class", currentClass);
        internetReader.addParams("subject", currentSubject);
        internetReader.addParams("term", currentTerm);
        internetReader.setShowProgress(false);

        // The cache key is rebuilt from the fields when the reply arrives. The reply is saved
        // before parsing, so the next loadView can show it at once from the cache.
        internetReader.setOnInternetCompleteListener(jsonData -> {
            mSwipeRefreshLayout.setRefreshing(false);
            saveSettings("data_" + currentClass + "_" + currentTerm + "_" + currentSubject, jsonData);
            parseData(jsonData);
        });
        internetReader.setOnErrorListener(errorMessage -> {
            mSwipeRefreshLayout.setRefreshing(false);
            showAlert(errorMessage);
        });
        internetReader.start();
    }

    /**
     * Builds a new list, adapter and listeners on every call, for both cached and fresh data.
     * Invalid JSON is caught: notes parsed before the failure stay, and the list shows them or
     * nothing.
     */
    private void parseData(String jsonData) {
        notes = new ArrayList<Note>();
        try {
            JSONArray array = new JSONArray(jsonData);
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.getJSONObject(index);
                Note note = new Note(object);
                notes.add(note);
            }
        } catch (JSONException e) {
        }
        noteListAdapter = new NoteListAdapter(notes, this);
        lv.setAdapter(noteListAdapter);
        lv.setOnItemClickListener((adapterView, view, position, l) -> {
            // The sticky event lets a screen that subscribes later receive the chosen id after
            // this one finishes.
            EventBus.getDefault().postSticky(new NoteOpenEvent(notes.get(position).getId()));
            finish();
        });
        lv.setOnItemLongClickListener((adapterView, view, position, l) -> {
            vibrate();
            // Returning true below marks the long press as handled.
            showAlert("Delete this lesson?", "DELETE", "CANCEL",
                    new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            deleteLesson(notes.get(position));
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            return true;
        });
    }

    /**
     * The note leaves the list only when the server replies "OK" in any letter case; other replies
     * change nothing. notes.remove matches by identity, since Note does not override equals, so if
     * a reload replaced the list meanwhile, nothing is removed.
     */
    final void deleteLesson(Note note) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?deletelessonnote=true");
        internetReader.addParams("id", note.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Removing note");
        internetReader.setOnInternetCompleteListener(successMessage -> {
            if (successMessage.equalsIgnoreCase("OK")) {
                notes.remove(note);
                noteListAdapter.notifyDataSetChanged();
            }
        });
        internetReader.setOnErrorListener(errorMessage -> {
            toast("Could not connect");
        });
        internetReader.start();
    }

    public Class getNoteViewer() {
        return NoteViewerActivity.class;
    }

    public Class getEditor() {
        return VoicePresentationActivity.class;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // noteid "0" with an empty title and body opens the editor on a new note for the
            // current selection and account.
            Intent intent = new Intent(NoteListActivity.this, getEditor());
            intent.putExtra("title", "");
            intent.putExtra("note", "");
            intent.putExtra("userid", getMyAccountSingleton().getId());
            intent.putExtra("noteid", "0");
            intent.putExtra("subject", currentSubject);
            intent.putExtra("term", currentTerm);
            intent.putExtra("class", currentClass);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_more) {
            // Passing false means cancelling keeps this screen open.
            showSelectionDialog(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
