package com.norvivia.newlms.Messenger;

import com.norvivia.newlms.ManagedActivity;

/** A channel's group chat (extras "data": the group's JSON; "live": listening to its live class). */
public class GroupMessenger extends ManagedActivity {
}
