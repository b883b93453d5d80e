package com.norvivia.newlms.QuestionBankManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.StringSelectionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The question editor: one QuestionBankFragment page per question. Extras: questions (a list of
 * Question; one empty question when none), opinionpoll, optione and image (booleans).
 */
public class QuestionManagerActivity extends ManagedActivity {
    /** Opened for this request, Back asks for a title and hands the questions back (extras questions, title, time). */
    public static final int REQUEST_QUESTIONS = 4551;

    public ArrayList<Question> questions = new ArrayList<>();
    public boolean isOpinionPoll;
    public QuestionBankFragment requestingFragment;
    ViewPager pager;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_manager);
        pager = findViewById(R.id.pager);
        if (getIntent().hasExtra("questions"))
            questions = (ArrayList<Question>) getIntent().getSerializableExtra("questions");
        if (questions.isEmpty())
            questions.add(new Question());
        isOpinionPoll = getIntent().getBooleanExtra("opinionpoll", false);
        showQuestions(0);
    }

    public boolean shouldShowOptionE() {
        return getIntent().getBooleanExtra("optione", false);
    }

    public boolean shouldShowImage() {
        return getIntent().getBooleanExtra("image", false);
    }

    /** Removes the question on screen and its page. */
    public void removeFragment() {
        int position = pager.getCurrentItem();
        questions.remove(position);
        showQuestions(position);
    }

    /** A new adapter makes new pages, so each page shows the question now at its position. */
    private void showQuestions(int position) {
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                Bundle args = new Bundle();
                args.putInt("position", i);
                QuestionBankFragment page = new QuestionBankFragment();
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return questions.size();
            }
        });
        pager.setCurrentItem(position);
    }

    @Override
    public void onBackPressed() {
        if (getCallingActivity() == null) {
            super.onBackPressed();
            return;
        }
        showTextProviderDialog("Title", "", InputType.TYPE_CLASS_TEXT, "DONE", "DISCARD", new StringSelectionListener() {
            @Override
            public void onSelection(String title) {
                setResult(RESULT_OK, new Intent().putExtra("questions", toJson().toString()).putExtra("title", title).putExtra("time", ""));
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    private JSONArray toJson() {
        JSONArray array = new JSONArray();
        try {
            for (Question q : questions) {
                array.put(new JSONObject().put("question", q.getQuestion()).put("optiona", q.getOptionA()).put("optionb", q.getOptionB())
                        .put("optionc", q.getOptionC()).put("optiond", q.getOptionD()).put("optione", q.getOptionE())
                        .put("answer", q.getAnswer()).put("explanation", q.getExplanation()).put("image", q.getImage()));
            }
        } catch (JSONException ignored) {
            // non-null keys never fail
        }
        return array;
    }

    /** The formula editor's text goes back to the field it came from (extras data and id). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 45509 && resultCode == RESULT_OK && requestingFragment != null)
            requestingFragment.loadMathJaxResult(data.getStringExtra("data"), data.getStringExtra("id"));
    }
}
