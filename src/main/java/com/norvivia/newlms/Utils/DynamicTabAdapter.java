package com.norvivia.newlms.Utils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norvivia.newlms.ManagedActivity;

/** Tabs of a pager: count pages, each a fragment made by getItem and named by getPageTitle. */
public abstract class DynamicTabAdapter extends FragmentStatePagerAdapter {

    private final int count;

    public DynamicTabAdapter(ManagedActivity activity, FragmentManager manager, JazzyViewPager pager, int count) {
        super(manager);
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }
}
