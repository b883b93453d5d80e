/*
 * Callback that gets three strings on selection, or onCancel instead.
 */
package com.norvivia.newlms.Utils;

public interface DoubleStringSelectionListener {
    void onSelection(String username, String password, String phone);

    void onCancel();
}
