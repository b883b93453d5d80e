package com.norvivia.newlms.SmartLesson;

import com.norvivia.newlms.ManagedActivity;

/** A presentation post in full: started with the extras "id", "title" and "subtitle". */
public class FullPresentationViewerActivity extends ManagedActivity {
}
