package com.norvivia.newlms.Utils;

/** A media file of a post, note or assignment. */
// shared: owned by issue 4
public class Attachment {
}
