package com.norvivia.newlms.VoiceRecorder.listeners;

/** Hears when a recording is added to (or renamed in) the recordings database. */
public interface OnDatabaseChangedListener {
    void onNewDatabaseEntryAdded();

    void onDatabaseEntryRenamed();
}
