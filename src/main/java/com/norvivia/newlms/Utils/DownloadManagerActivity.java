package com.norvivia.newlms.Utils;

import com.norvivia.newlms.ManagedActivity;

/** The downloads screen; a plain screen here. */
public class DownloadManagerActivity extends ManagedActivity {
}
