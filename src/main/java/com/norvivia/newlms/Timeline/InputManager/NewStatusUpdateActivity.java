package com.norvivia.newlms.Timeline.InputManager;

import com.norvivia.newlms.ManagedActivity;

/** The post editor (extras id, data: the post JSON, groupid, tabid, tabname, isnew). */
public class NewStatusUpdateActivity extends ManagedActivity {
}
