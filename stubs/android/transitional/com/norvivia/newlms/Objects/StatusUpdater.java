// Transitional, not a library stand-in: lets Timeline/HashTagProcessor (issue 4) compile while the
// first commit's Objects/StatusUpdater.java (issue 5) is still excluded from the build; it sits
// outside the path pom.xml excludes. The issue that joins StatusUpdater.java deletes this file.
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.ManagedActivity;

public class StatusUpdater {

    public StatusUpdater(ManagedActivity managedActivity, boolean isEdit, boolean isMCQ, String postId) {
    }

    /** Opens the post editor once StatusUpdater.java is joined; nothing until then. */
    public void setUp(boolean isNote) {
    }
}
