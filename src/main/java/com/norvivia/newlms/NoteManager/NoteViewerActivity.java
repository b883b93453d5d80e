package com.norvivia.newlms.NoteManager;

import com.norvivia.newlms.ManagedActivity;

/** Shows a lesson note (extras title, note, userid, noteid, subject, term, class). */
public class NoteViewerActivity extends ManagedActivity {
}
