package com.norvivia.newlms.AccountManager;

import com.norvivia.newlms.ManagedActivity;

/** The refer-and-earn screen; a plain screen here. */
public class ReferAndEarnActivity extends ManagedActivity {
}
