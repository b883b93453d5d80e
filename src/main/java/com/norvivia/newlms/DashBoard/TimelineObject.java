package com.norvivia.newlms.DashBoard;

/** Anything the timeline shows as an item (News is one). */
public interface TimelineObject {
}
