package com.norvivia.newlms.SmartLesson;

import com.norvivia.newlms.ManagedActivity;

/** The lesson-note editor (extras title, note, userid, noteid, subject, term, class). */
public class VoicePresentationActivity extends ManagedActivity {
}
