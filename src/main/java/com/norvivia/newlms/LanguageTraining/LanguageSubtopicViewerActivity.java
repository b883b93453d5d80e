package com.norvivia.newlms.LanguageTraining;

import com.norvivia.newlms.ManagedActivity;

/** A student's answers to a language lesson (extras id, title, userid, name). */
public class LanguageSubtopicViewerActivity extends ManagedActivity {
}
