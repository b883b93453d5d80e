package com.norvivia.newlms.Groups;

import com.norvivia.newlms.ManagedActivity;

/** A channel: started by Group.viewGroup with the extras "data" (the group's JSON) and "tabid". */
public class ChannelViewerActivity extends ManagedActivity {
}
