package com.norvivia.newlms.Objects;

public interface MCQSelectionListener {
    /**
     * All three values arrive as strings, including time.
     */
    void onUpdate(String questions, String title,String time);
}
