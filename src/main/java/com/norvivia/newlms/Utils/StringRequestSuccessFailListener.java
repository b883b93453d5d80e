/*
 * Result of a text request: the response, or why it failed.
 */
package com.norvivia.newlms.Utils;

public interface StringRequestSuccessFailListener {
    void onSuccess(String response);

    void onFail(String why);
}
