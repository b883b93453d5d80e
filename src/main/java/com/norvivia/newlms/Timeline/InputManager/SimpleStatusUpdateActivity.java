package com.norvivia.newlms.Timeline.InputManager;

import com.norvivia.newlms.ManagedActivity;

/** The editor of a timeline post: started with the extras "id" and "edit". */
public class SimpleStatusUpdateActivity extends ManagedActivity {
}
