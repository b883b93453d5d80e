package com.norvivia.newlms.Objects;

public interface MCQSelectionListener {
    /**
     * All three values arrive as strings, including mark.
     */
    void onUpdate(String answer, String response,String mark);
}
