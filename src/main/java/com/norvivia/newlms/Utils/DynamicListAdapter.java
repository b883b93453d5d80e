package com.norvivia.newlms.Utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;

/** A list adapter whose row layout is chosen per item by getView(position, item) and bound by setUpView. */
public abstract class DynamicListAdapter extends BaseAdapter {
    private final ArrayList<?> list;
    protected final ManagedActivity activity;

    public DynamicListAdapter(ArrayList<?> list, ManagedActivity activity) {
        this.list = list;
        this.activity = activity;
    }

    public abstract View setUpView(View convertView, Object item, int position);

    public abstract int getView(int position, Object item);

    public abstract boolean isFiltered(Object item, String constraint);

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
        Object item = list.get(position);
        View view = LayoutInflater.from(activity).inflate(getView(position, item), parent, false);
        return setUpView(view, item, position);
    }
}
