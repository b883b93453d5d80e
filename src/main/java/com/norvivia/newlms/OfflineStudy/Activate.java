package com.norvivia.newlms.OfflineStudy;

import com.norvivia.newlms.ManagedActivity;

/** Product activation for the memory card: started with the extras "key" and "name". */
public class Activate extends ManagedActivity {
}
