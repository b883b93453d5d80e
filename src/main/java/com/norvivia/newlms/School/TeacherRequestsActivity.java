package com.norvivia.newlms.School;

import com.norvivia.newlms.ManagedActivity;

/** The teacher requests screen; a plain screen here. */
public class TeacherRequestsActivity extends ManagedActivity {
}
