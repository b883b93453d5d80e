package com.norvivia.newlms.Timeline;

import com.norvivia.newlms.ManagedActivity;

/** Shows a downloaded PDF lesson (extras file: its path, title, data: the post JSON). */
public class PdfViewerActivity extends ManagedActivity {
}
