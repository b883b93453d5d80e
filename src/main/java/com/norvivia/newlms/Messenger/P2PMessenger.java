package com.norvivia.newlms.Messenger;

import com.norvivia.newlms.ManagedActivity;

/** The one-to-one chat with a user (extras userid, sender_id, username, photo, server). */
public class P2PMessenger extends ManagedActivity {
}
