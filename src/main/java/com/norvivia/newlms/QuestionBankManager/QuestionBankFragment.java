/*
 * Edits one multiple-choice question inside the hosting QuestionManagerActivity, chosen by the
 * "position" argument. The fields are filled from the question before any text watcher is
 * attached, so that first fill does not go through the setters; later every edit is written back
 * into currentQuestion. Long-pressing a field opens MathJaxEditorActivity for it, and
 * loadMathJaxResult puts the edited text back into the matching field, which updates the question
 * through the same watcher. Which fields show depends on the activity's opinion-poll, option-E and
 * image settings.
 */
package com.norvivia.newlms.QuestionBankManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.Exams.MathJaxEditorActivity;
import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

public class QuestionBankFragment extends Fragment {
    ViewGroup root;
    QuestionManagerActivity questionManagerActivity;
    /**
     * Starts as an empty Question and stays one if the position lookup in onCreateView fails.
     */
    Question currentQuestion = new Question();

    EditText question, optiona, optionb, optionc, optiond, optione, explanation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.question_bank_fragment
                , container, false);
        Bundle args = getArguments();
        // The host must be a QuestionManagerActivity, or this cast throws.
        questionManagerActivity = (QuestionManagerActivity) getActivity();

        ScrollView scrollView = root.findViewById(R.id.scrollView);
        scrollView.computeScroll();


        question = root.findViewById(R.id.editText5);
        optiona = root.findViewById(R.id.editText6);
        optionb = root.findViewById(R.id.editText7);
        optionc = root.findViewById(R.id.editText8);
        optiond = root.findViewById(R.id.editText9);
        optione = root.findViewById(R.id.editText10);

        root.findViewById(R.id.deleter).setOnClickListener(view -> {
            questionManagerActivity.removeFragment();
        });


        EditText image = root.findViewById(R.id.image);
        explanation = root.findViewById(R.id.editText12);
        EditText answer = root.findViewById(R.id.editText11);
        // A missing argument bundle or a position outside the list throws here and is ignored,
        // which leaves the blank Question, so the fragment then edits a new question.
        try {
            currentQuestion = questionManagerActivity.questions.get(args.getInt("position"));
            Log.d("QuestionBankFragment", "processing " + args.getInt("position") + ">>>" + currentQuestion.toString());
        } catch (Exception ignored) {

        }

        question.setText(currentQuestion.getQuestion());
        optiona.setText(currentQuestion.getOptionA());
        optionb.setText(currentQuestion.getOptionB());
        optionc.setText(currentQuestion.getOptionC());
        optiond.setText(currentQuestion.getOptionD());
        optione.setText(currentQuestion.getOptionE());
        explanation.setText(currentQuestion.getExplanation());
        image.setText(currentQuestion.getImage());

        // Option E and the image field show only when the activity asks for them, and opinion
        // polls hide the answer and explanation fields.
        optione.setVisibility(questionManagerActivity.shouldShowOptionE() ? View.VISIBLE : View.GONE);
        answer.setVisibility(questionManagerActivity.isOpinionPoll ? View.GONE : View.VISIBLE);
        explanation.setVisibility(questionManagerActivity.isOpinionPoll ? View.GONE : View.VISIBLE);

        image.setVisibility(questionManagerActivity.shouldShowImage() ? View.VISIBLE : View.GONE);


        answer.setText(currentQuestion.getAnswer());


        addLongClickListener(question, "question","Question");
        addLongClickListener(optiona, "optiona","Option A");
        addLongClickListener(optionb, "optionb","Option B");
        addLongClickListener(optionc, "optionc","Option C");
        addLongClickListener(optiond, "optiond","Option D");
        addLongClickListener(optione, "optione","Option E");
        addLongClickListener(explanation, "explanation","Explanation");


        // Opinion polls get a fixed answer of "A". setAnswer is called directly because the answer
        // watcher is attached only below, so setText alone would not reach the question.
        if (questionManagerActivity.isOpinionPoll) {
            currentQuestion.setAnswer("A");
            answer.setText("A");
        }

        // Takes one letter from a to e in either case and stores it as typed. An empty field is
        // ignored, and anything else, including two letters such as "ab", clears the field, which
        // fires this watcher again with an empty string that returns early.
        addTextChangedListener(answer, object -> {
            String letter = (String) object;
            if (letter.length() < 1)
                return;
            if (!letter.equalsIgnoreCase("a") && !letter.equalsIgnoreCase("b") && !letter.equalsIgnoreCase("c") && !letter.equalsIgnoreCase("d") && !letter.equalsIgnoreCase("e")) {
                answer.setText("");
                return;
            }
            currentQuestion.setAnswer(letter);
        });
        addTextChangedListener(image, object -> currentQuestion.setImage(String.valueOf(object)));
        addTextChangedListener(question, object -> currentQuestion.setQuestion(String.valueOf(object)));
        addTextChangedListener(optiona, object -> currentQuestion.setOptionA(String.valueOf(object)));
        addTextChangedListener(optionb, object -> currentQuestion.setOptionB(String.valueOf(object)));
        addTextChangedListener(optionc, object -> currentQuestion.setOptionC(String.valueOf(object)));
        addTextChangedListener(optiond, object -> currentQuestion.setOptionD(String.valueOf(object)));
        addTextChangedListener(optione, object -> currentQuestion.setOptionE(String.valueOf(object)));
        addTextChangedListener(explanation, object -> currentQuestion.setExplanation(String.valueOf(object)));

        // Focusing an empty option fills in its label, e.g. "A. ", and since the watcher is
        // already attached, the label is also written into the question.
        optiona.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && optiona.getText().length() < 1)
                optiona.setText("A. ");
        });

        optionb.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && optionb.getText().length() < 1)
                optionb.setText("B. ");
        });

        optionc.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && optionc.getText().length() < 1)
                optionc.setText("C. ");
        });

        optiond.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && optiond.getText().length() < 1)
                optiond.setText("D. ");
        });

        optione.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && optione.getText().length() < 1)
                optione.setText("E. ");
        });

        return root;
    }

    /**
     * A long press sends the field's current text, its key and a display title to
     * MathJaxEditorActivity under request code 45509. This fragment is stored on the activity as
     * requestingFragment before launch, because the result goes to the activity, not here.
     * Returning true consumes the long press.
     */
    private void addLongClickListener(EditText editText, String id, String title){
        editText.setOnLongClickListener(view -> {

            Intent intent = new Intent(questionManagerActivity, MathJaxEditorActivity.class);
            intent.putExtra("data", editText.getText().toString());
            intent.putExtra("id", id);
            intent.putExtra("title", title);

            questionManagerActivity.requestingFragment = this;
            questionManagerActivity.startActivityForResult(intent, 45509);
            questionManagerActivity.vibrate();
            return true;
        });
    }

    private void addTextChangedListener(EditText editText, OnActionCompleteListener onActionCompleteListener) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Passes the whole current text on every change, not just the part that was
                // edited.
                onActionCompleteListener.onComplete(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Puts the edited text into the field whose key matches id, ignoring case, and setText fires
     * that field's watcher, which updates currentQuestion. The keys are the ones given to
     * addLongClickListener, and an unknown id changes nothing.
     */
    public void loadMathJaxResult(String string, String id) {
        if (id.equalsIgnoreCase("question"))
            question.setText(string);

        if (id.equalsIgnoreCase("optiona"))
            optiona.setText(string);

        if (id.equalsIgnoreCase("optionb"))
            optionb.setText(string);

        if (id.equalsIgnoreCase("optionc"))
            optionc.setText(string);

        if (id.equalsIgnoreCase("optiond"))
            optiond.setText(string);

        if (id.equalsIgnoreCase("optione"))
            optione.setText(string);

        if (id.equalsIgnoreCase("explanation"))
            explanation.setText(string);

    }

}
