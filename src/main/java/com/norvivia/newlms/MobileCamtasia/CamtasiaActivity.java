package com.norvivia.newlms.MobileCamtasia;

import com.norvivia.newlms.ManagedActivity;

/** The lesson screen recorder, opened for result 123. */
public class CamtasiaActivity extends ManagedActivity {
}
