package com.norvivia.newlms.Utils;

import com.norvivia.newlms.ManagedActivity;

/** The downloads of lessons. */
public class DownloadManagerActivity extends ManagedActivity {
}
