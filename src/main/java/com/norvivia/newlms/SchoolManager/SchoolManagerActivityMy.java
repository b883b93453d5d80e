package com.norvivia.newlms.SchoolManager;

import com.norvivia.newlms.ManagedActivity;

/** The school manager; a plain screen here. */
public class SchoolManagerActivityMy extends ManagedActivity {
}
