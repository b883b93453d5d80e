/*
 * Receives the upload's percent done from writeMultipart, then one completion call.
 */
package com.norvivia.newlms.Utils;

public interface OnStreamProgressChangedListener {
    void onProgressChanged(int percent);

    void onProgressCompleted();
}
