package com.norvivia.newlms.VoiceRecorder.activities;

import com.norvivia.newlms.ManagedActivity;

/** The voice recorder screen, opened for result 123. */
public class ActivityVoiceRecorder extends ManagedActivity {
}
