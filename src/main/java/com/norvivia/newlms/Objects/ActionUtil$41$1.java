package com.norvivia.newlms.Objects;

import android.content.Intent;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.LoginListener;

class ActionUtil$41$1 implements LoginListener {
    final ActionUtil$41 parent;

    ActionUtil$41$1(ActionUtil$41 parent) {
        this.parent = parent;
    }

    public void onLoggedIn() {
        Intent data = new Intent();
        ActionUtil actionUtil = this.parent.actionUtil;
        ManagedActivity managedActivity = this.parent.actionUtil.managedActivity;
        // -1 is Activity.RESULT_OK; it has to be set before finish() for the calling activity to
        // receive it.
        managedActivity.setResult(-1, data);
        this.parent.actionUtil.managedActivity.finish();
    }

    public void onFail(String message) {
    }
}
