/*
 * A Serializable holder for one question-bank entry, with a plain getter and setter for each
 * String field.
 */
package com.norvivia.newlms.Exams;

import java.io.Serializable;

/** One question of a question bank: the question, options A to E, the answer letter, an explanation and an image. */
public class Question implements Serializable {
    /**
     * Every field starts as an empty string, so a new Question returns "" rather than null from
     * each getter. A setter stores whatever it is given, null included.
     */
    private String question = "", optionA = "", optionB = "", optionC = "", optionD = "", optionE = "";
    private String answer = "", explanation = "", image = "";

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getOptionE() {
        return optionE;
    }

    public void setOptionE(String optionE) {
        this.optionE = optionE;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
