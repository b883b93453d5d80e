package com.norvivia.newlms.AssignmentManager;

import com.norvivia.newlms.ManagedActivity;

/** A student's response to an assignment (extras data (the assignment JSON), responseid, type, userid, name). */
public class AssignmentResponseActivity extends ManagedActivity {
}
