package com.norvivia.newlms.AssignmentManager;

import com.norvivia.newlms.ManagedActivity;

/** An assessment to take (extras id, topic, type, time, postid, data: the post JSON, questions, answers). */
public class AssessmentActivity extends ManagedActivity {
}
