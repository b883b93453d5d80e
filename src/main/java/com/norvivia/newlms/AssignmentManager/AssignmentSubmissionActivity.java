/*
 * Shows the users' submissions for one assignment or post quiz, and lets the viewer open, grade or
 * message each one. onCreate reads the intent extras (id, type, topic, and post with post_data),
 * then starts a load through the swipe layout. connect sends those values and the current query to
 * the server. parseData rebuilds the shared assignments list, which the inner ListAdapter draws. A
 * submitted search stores query and reloads through refreshUI, while pull-to-refresh clears query
 * first. Row actions branch on the intent's type and on whether currentPost has an assessment
 * note.
 */
package com.norvivia.newlms.AssignmentManager;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.LanguageTraining.LanguageSubtopicViewerActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBaseAdapter;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentSubmissionActivity extends ManagedActivity {

    /**
     * The one list shared with the adapter. parseData clears and refills it in place, so the
     * adapter that is created once keeps drawing current data.
     */
    final ArrayList<Assignment> assignments = new ArrayList<Assignment>();
    ListView listView;
    ListAdapter listAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    boolean isPost=false;
    /**
     * It starts as an empty Post and is replaced only in post mode. The row action code calls
     * currentPost.hasAssessmentNote() even when isPost is false, so this field must never be null.
     */
    Post currentPost=new Post();
    /**
     * Search text sent with every fetch. A submitted search sets it and pull-to-refresh resets it
     * to empty.
     */
    String query="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_submission);

        setTitle(getIntent().getStringExtra("topic"));

        listView=findViewById(R.id.ListView10);

        // The "post" extra switches both the request parameters and the row parsing into post
        // mode.
        isPost=getIntent().getBooleanExtra("post",false);
        if(isPost){
            currentPost=new Post(getIntent().getStringExtra("post_data"));
        }

        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        // Posting to the view defers the first load until the layout is attached, so the spinner
        // can show before connect runs.
        mSwipeRefreshLayout.post(() -> {

            mSwipeRefreshLayout.setRefreshing(true);
            connect();
        });
        // Clearing query before reloading makes a pull drop any active search filter.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            playsound(R.raw.pull_to_refresh_fast);
            query="";
            connect();
        });


    }

    @Override
    public void refreshUI() {
        mSwipeRefreshLayout.post(() -> {

            mSwipeRefreshLayout.setRefreshing(true);
            connect();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.school_submissions, menu);
        setUpSearch(menu);
        return true;
    }
    /**
     * Only submit triggers a search, and onQueryTextChange returns true without reloading. The
     * searchable info is taken from HomeActivity's component.
     */
    void setUpSearch(Menu menu) {
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =  (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                findUserAssignments(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return true;
            }
        });
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(new ComponentName(this, HomeActivity.class)));
        searchView.setIconifiedByDefault(false);

    }
    //------find users
    private void findUserAssignments(String name){
        // An empty submit is ignored, so the previous query stays in force.
        if(name.length()>0){
            query=name;
            refreshUI();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The auto_add item hands off to the school singleton's auto channel view; every other
        // item goes to the superclass.
        if(item.getItemId()==R.id.auto_add){
            getCurrentSchoolSingleton().viewAutoChannels(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one POST-style request with id and type from the intent, plus the post flags and
     * query. The spinner is stopped in both the success and the error listener.
     */
    public void connect() {
        InternetReader connect = new InternetReader(this);
        connect.setShowProgress(false);
        connect.setProgressMessage("Loading assignment");
        connect.setUrl("schoolfunctions.php?getassignmentsubmissions=true");
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("id", getIntent().getStringExtra("id"));
        hashMap.put("type", getIntent().getStringExtra("type"));
        Log.d("AssignmentSubmissionActivity", getIntent().getStringExtra("id") + ">>>" + getIntent().getStringExtra("type"));

        if(isPost){
            hashMap.put("ispost","true");
            Log.d("AssignmentSubmissionActivity", currentPost.hasAssessmentNote() + ">>>" + currentPost.getId() + ">>" + getIntent().getStringExtra("id") + ">>>" + query);

            // postid and inline are only sent when the post carries an assessment note. A post
            // without one sends only ispost.
            if(currentPost.hasAssessmentNote()){
                hashMap.put("postid",currentPost.getId());
                hashMap.put("inline","true");
            }
        }

        hashMap.put("query",query);

        connect.setParams(hashMap);

        connect.setOnInternetCompleteListener(str -> {
            mSwipeRefreshLayout.setRefreshing(false);
            parseData(str);
        });
        connect.setOnErrorListener(message -> {
            mSwipeRefreshLayout.setRefreshing(false);
            toast("Could not connect.");
        });

        connect.start();

    }

    /**
     * Expects a JSON array with one row per user. Post mode reads uid, date and score from the row
     * itself. Otherwise a "solution" array is looked for and its first element fills the
     * submission. When the row has no solution array, the row is read directly as in post mode.
     * Any exception that escapes stops the loop and is reported by the outer catch.
     */
    public void parseData(String s) {
        try {
            Log.d("AssignmentSubmissionActivity", s);

            // The list is cleared before parsing. On a parse error the rows added up to that point
            // stay in the list, which is refreshed, and the user is told.
            assignments.clear();
            JSONArray rows = new JSONArray(s);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                User user = new User(row);
                Assignment submission = new Assignment();

                if(isPost){

                    submission.setId(row.getString("uid"));
                    submission.setDate(row.getString("date"));
                    submission.setScore(row.getString("score"));
                    submission.setStatus("Submitted");

                    if(currentPost.hasAssessmentNote()){
                        submission.setType("SUBJECTIVE");
                    }
                }
                else {
                    try {
                        // Example: {"solution":[]} gets past this line, but getJSONObject(0) then
                        // throws, so the row becomes "Not Submitted" with the Assignment's default
                        // id, date and score.
                        JSONArray solution = rows.getJSONObject(i).getJSONArray("solution");
                        try {
                            submission.setId(solution.getJSONObject(0).getString("id"));
                            submission.setDate(solution.getJSONObject(0).getString("date"));
                            submission.setScore(solution.getJSONObject(0).getString("score"));
                            submission.setStatus("Submitted");
                        } catch (Exception e) {
                            submission.setStatus("Not Submitted");
                        }
                    } catch (Exception e) {
                        // Fallback when "solution" is missing or is not an array. Here the row's
                        // own uid, date and score describe the submission.
                        submission.setId(row.getString("uid"));
                        submission.setDate(row.getString("date"));
                        submission.setScore(row.getString("score"));
                        submission.setStatus("Submitted");

                        // LANGUAGE rows are typed SUBJECTIVE so the row actions treat them as
                        // non-objective.
                        if (getIntent().getStringExtra("type").equalsIgnoreCase("LANGUAGE")) {
                            submission.setType("SUBJECTIVE");
                        }
                    }
                }
                submission.setUser(user);

                assignments.add(submission);
            }
            // The adapter is created on the first successful parse and only notified afterwards,
            // so later loads reuse it.
            if (listAdapter == null) {
                listAdapter = new ListAdapter(assignments, this);
                listView.setAdapter(listAdapter);
            } else {
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.d("AssignmentSubmissionActivity", e.toString());
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
            toast("Could not load submissions");
        }

    }

    /**
     * Fetches the post as a News object by the post id. It then opens the comments view keyed by
     * that news item's unique id for the submitter, passing the submitter's id and the post title.
     */
    private void openInlineAssessment(Assignment submission){
        new ActionUtil(this).fetchNews(currentPost.getId(),(obj)->{
            News news=(News)obj;

            new ActionUtil(this).viewComments(news.getUniqueID(submission.getUser()),submission.getUser().getId(),"PostAssignment",currentPost.getTitle(),false,null,false,false,currentPost.getTitle(),currentPost.getTitle(),"MCQ",news,false);

        },true,"Loading assessment");

    }

    /**
     * Draws one row per Assignment in the shared list using the student_view_item layout, and
     * wires its tap and action-sheet behaviour.
     */
    class ListAdapter extends MyBaseAdapter {

        public ListAdapter(ArrayList arrayList, ManagedActivity managedActivity) {
            super(arrayList, managedActivity);
        }

        @Override
        public int getLayout(int i) {
            return R.layout.student_view_item;
        }

        @Override
        public View getView(View view, int i) {
            TextView name = view.findViewById(R.id.name);
            TextView status = view.findViewById(R.id.need);
            TextView date = view.findViewById(R.id.date);
            TextView scoreText = view.findViewById(R.id.scoretext);
            ImageView scoreIcon = view.findViewById(R.id.score);
            CircleImageView senderImage = view.findViewById(R.id.senderImage);

            ImageView actions = view.findViewById(R.id.viewscore);
            Assignment assignment = (Assignment) getArrayList().get(i);
            // "Not Submitted" rows hide the actions icon. The row click below then does nothing,
            // so such a user can't be opened, graded or messaged.
            if (assignment.getStatus().equalsIgnoreCase("Not Submitted")) {
                status.setTextColor(ActivityCompat.getColor(AssignmentSubmissionActivity.this, R.color.red));
                actions.setVisibility(View.GONE);
            } else {
                status.setTextColor(ActivityCompat.getColor(AssignmentSubmissionActivity.this, R.color.darkgreen));
                // The icon and the "%" appear only for a non-empty score. Example: score "75"
                // shows "75%", while an empty score shows blank text with no icon.
                scoreIcon.setVisibility(assignment.getScore().length() > 0 ? View.VISIBLE : View.GONE);
                scoreText.setVisibility(View.VISIBLE);
                scoreText.setText(assignment.getScore() + (assignment.getScore().length() > 0 ? "%" : ""));

            }

            // A tap anywhere on the row opens the same action sheet as the icon, while it shows.
            view.setOnClickListener(v -> {
                if (actions.getVisibility() == View.VISIBLE) actions.performClick();
            });

            // The sheet always offers View. Rows whose type is not OBJECTIVE also get Send
            // Message, and they get Grade Assignment unless the intent type is LANGUAGE.
            actions.setOnClickListener(v -> {
                final ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
                dynamicMenuButtons.add(new DynamicMenuButton("View", () -> {

                    // LANGUAGE submissions open the subtopic viewer for this topic, scoped to the
                    // submitter's user id and name.
                    if (getIntent().getStringExtra("type").equalsIgnoreCase("LANGUAGE")) {
                        Intent intent = new Intent(AssignmentSubmissionActivity.this, LanguageSubtopicViewerActivity.class);
                        intent.putExtra("id", getIntent().getStringExtra("id"));
                        intent.putExtra("title", getIntent().getStringExtra("topic"));
                        intent.putExtra("userid", assignment.getUser().getId());
                        intent.putExtra("name", assignment.getUser().getFullName());
                        startActivity(intent);
                    } else {
                        if(currentPost.hasAssessmentNote()){
                            openInlineAssessment(assignment);
                        }
                        else {
                            // A fresh Assignment carries the topic's id and title plus the
                            // submitter. The submission's own id and the user id go as separate
                            // arguments, and the result callback is empty.
                            Assignment a = new Assignment();
                            a.setId(getIntent().getStringExtra("id"));
                            a.setTopic(getIntent().getStringExtra("topic"));
                            a.setUser(assignment.getUser());

                            String uid = assignment.getUser().getId();
                            new ActionUtil(AssignmentSubmissionActivity.this).getAssignmentAndResponse(a, assignment.getId(), true, getIntent().getStringExtra("type"), (st) -> {
                            }, true, uid);

                        }
                    }

                }));
                if (!assignment.getType().equalsIgnoreCase("OBJECTIVE")) {
                    if (!getIntent().getStringExtra("type").equalsIgnoreCase("LANGUAGE")) {
                        // Prompts for a numeric score prefilled with the current one. It posts the
                        // submission id with fromassignment=true, and on success reloads the list
                        // through refreshUI so the new score shows.
                        dynamicMenuButtons.add(new DynamicMenuButton("Grade Assignment", () -> showTextProviderDialog("Enter score (%)", assignment.getScore(), InputType.TYPE_CLASS_NUMBER, new InputStringListener() {
                            @Override
                            public void gotText(String text) {
                                InternetReader internetReader = new InternetReader(AssignmentSubmissionActivity.this);
                                internetReader.setUrl("schoolfunctions.php?editexamscore=true");
                                internetReader.addParams("id", assignment.getId());
                                internetReader.addParams("score", text);
                                internetReader.addParams("fromassignment", "" + true);
                                internetReader.setShowProgress(true);
                                internetReader.setProgressMessage("Saving score. Please wait");
                                internetReader.setOnErrorListener((errmsg) -> {
                                    showAlert(errmsg);
                                });
                                internetReader.setOnInternetCompleteListener((resp) -> {
                                    toast("Successfully saved");
                                    refreshUI();
                                });
                                internetReader.start();
                            }
                        })));
                    }
                    dynamicMenuButtons.add(new DynamicMenuButton("Send Message", () -> {
                        assignment.getUser().sendMessage(AssignmentSubmissionActivity.this);
                    }));
                }

                // The bottom sheet is shown with an empty title.
                showBottomSheet("", dynamicMenuButtons, null);


            });
            // The name, formatted date, status and avatar are set for every row, with the user
            // drawable used as the image fallback.
            name.setText(assignment.getUser().getFullName());
            date.setText(Application.formatDate(assignment.getDate()));
            status.setText(assignment.getStatus());
            global.loadWebImage(senderImage, assignment.getUser().getImageUrl(), R.drawable.user, AssignmentSubmissionActivity.this);

            return view;
        }
    }
}
