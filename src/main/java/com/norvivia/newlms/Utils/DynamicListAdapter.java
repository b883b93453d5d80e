package com.norvivia.newlms.Utils;

import android.view.View;

import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;

/** A list adapter whose row layout is chosen per item by getView(position, item) and bound by setUpView. */
public abstract class DynamicListAdapter extends MyBaseAdapter {

    public DynamicListAdapter(ArrayList<?> list, ManagedActivity activity) {
        super(list, activity);
    }

    public abstract View setUpView(View convertView, Object item, int position);

    public abstract int getView(int position, Object item);

    public abstract boolean isFiltered(Object item, String constraint);

    @Override
    public int getLayout(int position) {
        return getView(position, getItem(position));
    }

    @Override
    public View getView(View convertView, int position) {
        return setUpView(convertView, getItem(position), position);
    }
}
