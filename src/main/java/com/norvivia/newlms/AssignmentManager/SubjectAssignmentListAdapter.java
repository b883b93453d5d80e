/*
 * Binds each Assignment row to an editable question field. The field's hint is the row's 1-based
 * number and its text is the row's message. Every edit is written back to that Assignment, so
 * getText reads the typed answer from the data list rather than from a view.
 */
package com.norvivia.newlms.AssignmentManager;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.MyBaseAdapter;

import java.util.ArrayList;

/** One editable question per Assignment row; what is typed becomes the row's message. */
public class SubjectAssignmentListAdapter extends MyBaseAdapter {

    public SubjectAssignmentListAdapter(ArrayList<Assignment> assignments, ManagedActivity activity) {
        super(assignments, activity);
    }

    @Override
    public int getLayout(int position) {
        return R.layout.subjective_question_item;
    }

    @Override
    public View getView(View view, int position) {
        Assignment assignment = (Assignment) getItem(position);
        EditText question = view.findViewById(R.id.question);
        // Positions start at 0, so position 0 shows the hint "Question 1".
        question.setHint("Question " + (position + 1));
        question.setText(assignment.getMessage());
        question.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the text on the Assignment object itself, which is where getText reads it
                // back.
                assignment.setMessage(s.toString());
            }
        });
        return view;
    }

    /** The text typed in row i. */
    public String getText(int i) {
        // Reads from the data, not the view, so it also answers for rows that are not on screen.
        return ((Assignment) getItem(i)).getMessage();
    }
}
