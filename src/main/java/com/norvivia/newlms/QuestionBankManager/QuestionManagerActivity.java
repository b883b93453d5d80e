package com.norvivia.newlms.QuestionBankManager;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

import java.util.ArrayList;

/**
 * The question editor: one QuestionBankFragment page per question. Extras: questions (a list of
 * Question; one empty question when none), opinionpoll, optione and image (booleans).
 */
public class QuestionManagerActivity extends ManagedActivity {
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

    /** The formula editor's text goes back to the field it came from (extras data and id). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 45509 && resultCode == RESULT_OK && requestingFragment != null)
            requestingFragment.loadMathJaxResult(data.getStringExtra("data"), data.getStringExtra("id"));
    }
}
