/*
 * Callbacks for an alert's two outcomes: confirmed or cancelled.
 */
package com.norvivia.newlms.Utils;

public interface OnAlertButtonClickListener {
    void onSelect();

    void onCancel();
}
