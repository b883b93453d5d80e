package com.norvivia.newlms.VoiceRecorder.activities;

import com.norvivia.newlms.ManagedActivity;

/** The voice recorder as a dialog, opened for result 123 (extras hastext and text: a text to read out). */
public class DialogVoiceRecorder extends ManagedActivity {
}
