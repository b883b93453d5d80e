package com.norvivia.newlms.Objects;

import android.app.Activity;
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
        ManagedActivity managedActivity = this.parent.actionUtil.managedActivity;
        // RESULT_OK has to be set before finish() for the calling activity to receive it.
        managedActivity.setResult(Activity.RESULT_OK, data);
        this.parent.actionUtil.managedActivity.finish();
    }

    public void onFail(String message) {
    }
}
