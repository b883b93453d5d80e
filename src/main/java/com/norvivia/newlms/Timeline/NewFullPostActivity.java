package com.norvivia.newlms.Timeline;

import com.norvivia.newlms.ManagedActivity;

/** A post in full (extras id, title, subtitle). */
public class NewFullPostActivity extends ManagedActivity {
}
