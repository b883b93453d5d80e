package com.norvivia.newlms.AccountManager;

import com.norvivia.newlms.ManagedActivity;

/** The teacher agreement screen (started with the agreement text as "data"); a plain screen here. */
public class MOUActivity extends ManagedActivity {
}
