package com.norvivia.newlms.Utils;

import com.norvivia.newlms.ManagedActivity;

/** Screen-level calls that several screens share. */
public class FunctionCaller {
    final ManagedActivity activity;

    public FunctionCaller(ManagedActivity activity) {
        this.activity = activity;
    }
}
