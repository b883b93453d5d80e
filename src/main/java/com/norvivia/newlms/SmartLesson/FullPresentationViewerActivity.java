package com.norvivia.newlms.SmartLesson;

import com.norvivia.newlms.ManagedActivity;

/** A presentation lesson in full (extras id, title, subtitle). */
public class FullPresentationViewerActivity extends ManagedActivity {
}
