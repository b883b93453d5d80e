/*
 * Carries one note id, a public final field set once when constructed.
 */
package com.norvivia.newlms.Objects.Events;

public class NoteOpenEvent {
    public final String noteId;

    public NoteOpenEvent(String noteId) {
        this.noteId = noteId;
    }
}
