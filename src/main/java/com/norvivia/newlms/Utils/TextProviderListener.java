/*
 * Hands over a piece of text when it is clicked.
 */
package com.norvivia.newlms.Utils;

public interface TextProviderListener {
    void onClick(String text);
}
