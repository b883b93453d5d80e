package com.norvivia.newlms.Timeline;

import com.norvivia.newlms.ManagedActivity;

/** The subscriber counter of the current school (set before it opens). */
public class SubscriberCounterActivity extends ManagedActivity {
}
