package com.norvivia.newlms.Groups;

import com.norvivia.newlms.ManagedActivity;

/** The school's automatic channels. */
public class AutoChannelsActivity extends ManagedActivity {
}
