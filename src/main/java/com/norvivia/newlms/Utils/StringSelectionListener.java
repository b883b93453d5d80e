/*
 * Reports a chosen text, or that the choice was cancelled.
 */
package com.norvivia.newlms.Utils;

public interface StringSelectionListener {
    void onSelection(String text);

    void onCancel();
}
