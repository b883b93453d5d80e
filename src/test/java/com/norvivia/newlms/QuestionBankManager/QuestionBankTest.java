/*
 * Tests the question editing pages that QuestionManagerActivity shows in a ViewPager, each page
 * editing one entry of host.questions. open passes the questions and the opinionpoll, optione and
 * image flags in the intent, one boolean setting both optione and image. page picks the fragment
 * whose position argument equals the pager's current item, and field looks up a view on it. The
 * tests check that fields show and write back to the shared Question objects, the poll mode, the
 * formula editor round trip and deleting a page.
 */
package com.norvivia.newlms.QuestionBankManager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.Exams.MathJaxEditorActivity;
import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.R;
import com.norvivia.newlms.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class QuestionBankTest extends ServerTest {

    /**
     * Only options A and E are set; B is left empty for the focus check in the first test.
     */
    private static Question question(String text, String answer) {
        Question q = new Question();
        q.setQuestion(text);
        q.setOptionA("A. 4");
        q.setOptionE("E. 6");
        q.setAnswer(answer);
        q.setExplanation("two and two");
        q.setImage("sum.png");
        return q;
    }

    private static QuestionManagerActivity open(boolean poll, boolean extras, Question... questions) {
        Intent intent = new Intent().putExtra("questions", new ArrayList<>(Arrays.asList(questions)))
                .putExtra("opinionpoll", poll).putExtra("optione", extras).putExtra("image", extras);
        return Robolectric.buildActivity(QuestionManagerActivity.class, intent).setup().get();
    }

    /** The page on screen. */
    private static View page(QuestionManagerActivity host) {
        // The fragment manager can hold pages besides the one on screen, so the page is matched by
        // its position argument; null when none matches.
        int current = ((ViewPager) host.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment page : host.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("position") == current) return page.getView();
        }
        return null;
    }

    private static EditText field(QuestionManagerActivity host, int id) {
        return page(host).findViewById(id);
    }

    @Test
    public void pageShowsAndEditsTheHostsQuestion() {
        QuestionManagerActivity host = open(false, true, question("2 + 2?", "A"));
        assertEquals("2 + 2?", field(host, R.id.editText5).getText().toString());
        assertEquals("A. 4", field(host, R.id.editText6).getText().toString());
        assertEquals("E. 6", field(host, R.id.editText10).getText().toString());
        assertEquals("A", field(host, R.id.editText11).getText().toString());
        assertEquals("two and two", field(host, R.id.editText12).getText().toString());
        assertEquals("sum.png", field(host, R.id.image).getText().toString());
        assertEquals(View.VISIBLE, field(host, R.id.editText10).getVisibility());
        assertEquals(View.VISIBLE, field(host, R.id.image).getVisibility());

        // held is the same object the page edits, so each setText shows up on it at once.
        Question held = host.questions.get(0);
        field(host, R.id.editText5).setText("3 + 3?");
        assertEquals("3 + 3?", held.getQuestion());

        EditText answer = field(host, R.id.editText11);
        answer.setText("c");
        assertEquals("c", held.getAnswer());
        // An x is rejected: the field is cleared and the stored answer keeps its last valid value,
        // the lower-case c kept as typed.
        answer.setText("x");
        assertEquals("", answer.getText().toString());
        assertEquals("c", held.getAnswer());

        EditText optionB = field(host, R.id.editText7);
        // Focusing the empty option B fills in the prefix B. and a space, and writes it to the
        // question.
        optionB.requestFocus();
        assertEquals("B. ", held.getOptionB());
        // Focusing an option that already has text leaves it unchanged.
        field(host, R.id.editText6).requestFocus();
        assertEquals("A. 4", field(host, R.id.editText6).getText().toString());
    }

    @Test
    public void opinionPollHidesAnswerAndTheHostDecidesOptionEAndImage() {
        // Poll mode hides answer and explanation; extras false hides option E and image as well.
        QuestionManagerActivity host = open(true, false, question("Best day?", "C"));
        assertEquals(View.GONE, field(host, R.id.editText11).getVisibility());
        assertEquals(View.GONE, field(host, R.id.editText12).getVisibility());
        assertEquals(View.GONE, field(host, R.id.editText10).getVisibility());
        assertEquals(View.GONE, field(host, R.id.image).getVisibility());
        // The page sets the poll question's answer to A though it was given C.
        assertEquals("A", host.questions.get(0).getAnswer());
        // Opened again with extras true, option E shows its text even in poll mode.
        assertEquals("E. 6", field(open(true, true, question("Best day?", "C")), R.id.editText10).getText().toString());
    }

    @Test
    public void longPressOpensTheFormulaEditorAndItsTextLandsInTheField() {
        QuestionManagerActivity host = open(false, false, question("2 + 2?", "A"));
        // A long press on the explanation starts the editor for result with request code 45509,
        // passing the text, the field id and a title.
        field(host, R.id.editText12).performLongClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MathJaxEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(45509, started.requestCode);
        assertEquals("two and two", started.intent.getStringExtra("data"));
        assertEquals("explanation", started.intent.getStringExtra("id"));
        assertEquals("Explanation", started.intent.getStringExtra("title"));

        // The result's id names which field gets the text; here it reaches both the field and the
        // question.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", "$$2^2$$").putExtra("id", "explanation"));
        assertEquals("$$2^2$$", field(host, R.id.editText12).getText().toString());
        assertEquals("$$2^2$$", host.questions.get(0).getExplanation());
    }

    @Test
    public void deleteRemovesThePage() {
        QuestionManagerActivity host = open(false, false, question("First?", "A"), question("Second?", "B"));
        // Deleting the first page leaves one question and one page, so the pager now shows the
        // second question.
        page(host).findViewById(R.id.deleter).performClick();
        assertEquals(1, host.questions.size());
        assertEquals(1, ((ViewPager) host.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Second?", field(host, R.id.editText5).getText().toString());
    }
}
