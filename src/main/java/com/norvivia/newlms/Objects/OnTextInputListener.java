package com.norvivia.newlms.Objects;

/** Hears the text typed into ManagedActivity's text dialog, or that it was closed without one. */
public interface OnTextInputListener {
    void onStringEntered(String text);

    void onDialogDismissed();
}
