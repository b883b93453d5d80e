package com.norvivia.newlms.Timeline;

import com.norvivia.newlms.ManagedActivity;

/** A post's comment thread: started by ActionUtil.viewComments with the extras "id", "userid", "type" and "title". */
public class CommentsActivity extends ManagedActivity {
}
