package com.norvivia.newlms.UserGuide;

import com.norvivia.newlms.ManagedActivity;

/** The user guide; a plain screen here. */
public class UserGuideActivity extends ManagedActivity {
}
