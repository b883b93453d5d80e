package com.norvivia.newlms.Groups;

import com.norvivia.newlms.ManagedActivity;

/** The star levels screen; a plain screen here. */
public class StarLevelsActivity extends ManagedActivity {
}
