/*
 * Callback pair for a login attempt: success, or failure with its message.
 */
package com.norvivia.newlms.Utils;

public interface LoginListener {
    void onLoggedIn();

    void onFail(String message);
}
