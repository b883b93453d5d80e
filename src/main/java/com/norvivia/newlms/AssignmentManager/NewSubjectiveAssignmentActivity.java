/*
 * Composes a subjective assignment as a list of questions and publishes it to the server. onCreate
 * chooses the target class, arm and subject from a chooser dialog, a video or a post, depending on
 * intent flags. In edit mode it loads the existing questions instead. The shared assignments list
 * backs the adapter, which the add menu item grows and postAssignment serializes. Publishing needs
 * at least one complete entry and sends only entries whose adapter text is non-empty.
 */
package com.norvivia.newlms.AssignmentManager;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.VideoPlayers.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSubjectiveAssignmentActivity extends ManagedActivity {

    SubjectAssignmentListAdapter subjectAssignmentListAdapter;
    ListView listView;
    /**
     * The target arm, class and subject ids start empty and stay empty if the chooser reports
     * nothing selected.
     */
    String currentClass="";
    String currentArm="";
    String currentSubject="";
    ArrayList<Assignment> assignments=new ArrayList<>();
    /**
     * Edit mode loads questions for the intent's id and sends that id back as qid when publishing.
     */
    boolean isEdit=false;
    Video video;
    Post post;
    boolean isVideoQuiz=false;
    boolean isNotificationQuiz=false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_subjective_assignment);

        setTitle("New Assignment");
        isEdit=getIntent().getBooleanExtra("edit",false);
        listView=findViewById(R.id.ListView10);

        isVideoQuiz=getIntent().getBooleanExtra("video",false);
        isNotificationQuiz=getIntent().getBooleanExtra("post",false);
        // Both flags read the same "data" extra, which is parsed as a Video or as a Post.
        if(isVideoQuiz){video=new Video(getIntent().getStringExtra("data"));}
        if(isNotificationQuiz){post=new Post(getIntent().getStringExtra("data"));}

        // New assignments start with one blank entry. The chooser dialog is only shown when the
        // assignment is attached to neither a video nor a post.
        if(!isEdit){
            if(!isVideoQuiz && !isNotificationQuiz){
                new FunctionCaller(this).showSubjectOrClassChooserDialog(true, true, false, true, new SchoolSettingSelectionListener() {
                    @Override
                    public void onSelected(String subjectId, String optionOrSubjectGroupId, String classId, String armId, String optionId, String id) {
                        // The chooser's raw selections are mapped to ids through the current
                        // school singleton.
                        currentArm=getCurrentSchoolSingleton().findArmId(armId);
                        currentClass=getCurrentSchoolSingleton().findClassId(classId);
                        currentSubject=getCurrentSchoolSingleton().findSubjectId(subjectId);
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }
            if(isVideoQuiz){
                currentArm=video.getBlogId();
                currentClass=video.getCategoryId();
                currentSubject=video.getSubjectId();
            }
            if(isNotificationQuiz){
                // Post mode uses the post's blog id for both arm and class, and the name of the
                // post's group as the subject.
                currentArm=post.getBlogId();
                currentClass=post.getBlogId();
                currentSubject=post.getGroup().getName();
            }
            assignments.add(new Assignment());
        }
        else {loadQuestions();}

        // The adapter wraps the same list that loadQuestions and the add menu item change in
        // place.
        subjectAssignmentListAdapter=new SubjectAssignmentListAdapter(assignments,this);
        listView.setAdapter(subjectAssignmentListAdapter);

    }
    /**
     * Reads the first row of the response array and takes its topic as the title. It decodes the
     * Base64 "processcontent" field into a JSON array of objects, each with a "question" that
     * becomes one entry's message. The list is cleared before the decode, so a failure after that
     * point leaves it empty and shows the exception text.
     */
    private void loadQuestions(){
        InternetReader internetReader=new InternetReader(this);
        internetReader.setUrl("schoolfunctions.php?loadassignment=true");
        internetReader.addParams("id",getIntent().getStringExtra("id"));
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading assignment. Please wait");
        internetReader.setOnInternetCompleteListener((resp)->{
            try {
                JSONArray jrr=new JSONArray(resp);
                JSONObject j=jrr.getJSONObject(0);
                assignments.clear();
                setTitle(j.getString("topic"));
                MyBase64 s=new MyBase64();
                byte[] data=MyBase64.decode(j.getString("processcontent"));
                String dec=new String(data);
                JSONArray jNew=new JSONArray(dec);

                for(int i=0;i<jNew.length();i++){
                    Assignment a=new Assignment();
                    a.setMessage(jNew.getJSONObject(i).getString("question"));
                    assignments.add(a);
                }
                subjectAssignmentListAdapter.notifyDataSetChanged();

            }
            catch (Exception e){
                toast(e.toString());
            }
        });
        internetReader.setOnErrorListener((err)->{
            toast("Could not connect.");
        });
        internetReader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_subjective, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id== R.id.addnew){
            // Adds a blank entry and scrolls the list toward the end so the new row is in view.
            assignments.add(new Assignment());
            subjectAssignmentListAdapter.notifyDataSetChanged();
            listView.setSelection(assignments.size());
            return true;
        }

        else if(item.getItemId()== R.id.submit){
            postAssignment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts entries by isComplete. With none, it warns and sends nothing.
     */
    private void postAssignment(){

        int count=0;
        for(Assignment a:assignments){
            if(a.isComplete()){
                count++;
            }
        }


        if(count<1){
            toast("You should enter at least one question before saving");
            return;
        }

        InternetReader internetReader=new InternetReader(this);
        internetReader.setUrl("schoolfunctions.php?postassignment=true");
        internetReader.addParams("type","SUBJECTIVE");
        internetReader.addParams("topic",getIntent().getStringExtra("topic"));
        // The questions travel as one JSON array string built from the adapter's current text.
        internetReader.addParams("assignment",getQuestionsAsJsonArray());
        internetReader.addParams("arm",currentArm);
        if(isEdit){
            internetReader.addParams("qid",getIntent().getStringExtra("id"));
        }
        // This id is the signed-in account's id; the assignment being edited goes as qid.
        internetReader.addParams("id",getMyAccountSingleton().getId());
        internetReader.addParams("school_id",getCurrentSchoolSingleton().getId());
        internetReader.addParams("class",currentClass);

        if(isVideoQuiz){
            internetReader.addParams("video","true");
            internetReader.addParams("videoid",video.getVideoId());
        }
        if(isNotificationQuiz){
            internetReader.addParams("post","true");
            internetReader.addParams("postid",post.getId());
        }

        internetReader.addParams("subject",currentSubject);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Publishing Assignment");
        // The server's reply text is shown as an alert, and pressing OK closes the activity.
        internetReader.setOnInternetCompleteListener((resp)->{
            showAlert(resp, new ClickListener() {
                @Override
                public void clicked() {
                    finish();
                }
            },"OK");
        });
        internetReader.setOnErrorListener((err)->{
            showAlert(err);
        });
        internetReader.start();
    }

    /**
     * Keeps only entries whose text in the adapter at the same index is non-empty. Any exception
     * yields an empty string, which postAssignment still sends.
     */
    private String getQuestionsAsJsonArray(){
        try {
           JSONArray jArr=new JSONArray();
           for(int i=0;i<assignments.size();i++){
               String s=subjectAssignmentListAdapter.getText(i);
               if(s.length()>=1){
                   jArr.put(assignments.get(i).getContentAsJsonObject());
               }
           }
           return jArr.toString();
        }
        catch (Exception e){
            return "";
        }
    }


    @Override
    public void onBackPressed() {
        double_press_back();
    }
}
