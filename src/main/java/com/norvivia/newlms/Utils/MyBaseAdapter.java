/*
 * Backs a list view with the given ArrayList: the count and items are read from the list directly,
 * and each item's id is its position. Every row is inflated anew from the subclass's layout for
 * that position, then handed to the subclass's two-argument getView to fill.
 */
package com.norvivia.newlms.Utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;
import java.util.List;

/** A list adapter whose rows are inflated from getLayout(position) and then bound by getView(view, position). */
public abstract class MyBaseAdapter extends BaseAdapter {
    private final ArrayList<?> list;
    protected final ManagedActivity activity;

    public MyBaseAdapter(ArrayList<?> list, ManagedActivity activity) {
        this.list = list;
        this.activity = activity;
    }

    public abstract int getLayout(int position);

    public abstract View getView(View convertView, int position);

    public List<?> getArrayList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so no row is ever reused; false keeps the new view unattached
        // while it still takes the parent's layout params.
        View view = LayoutInflater.from(activity).inflate(getLayout(position), parent, false);
        return getView(view, position);
    }
}
