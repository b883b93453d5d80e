/*
 * RecyclerView adapter over a list the caller holds. Every row inflates the same getLayout() into
 * a bare ViewHolder, and onBindViewHolder hands the position, the item there and the row view to
 * the subclass's getView to fill in. The item count is the list's current size, so changes to the
 * list need the adapter's notify calls.
 */
package com.norvivia.newlms.Utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;

/** A RecyclerView adapter whose rows are inflated from getLayout() and bound by getView(position, item, view). */
public abstract class DynamicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final ManagedActivity activity;
    /**
     * Held by reference, not copied, so edits to the caller's list appear after a notify.
     */
    private final ArrayList<?> list;

    public DynamicRecyclerAdapter(ManagedActivity activity, ArrayList<?> list) {
        this.activity = activity;
        this.list = list;
    }

    public abstract int getLayout();

    public abstract boolean isFiltered(Object item, String query);

    public abstract void getView(int position, Object item, View view);

    /**
     * Each call builds a new manager, because a RecyclerView cannot share its LayoutManager with
     * another.
     */
    public RecyclerView.LayoutManager getVerticalLayoutManager() {
        return new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
    }

    public RecyclerView.LayoutManager getHorizontalLayoutManager() {
        return new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(getLayout(), parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The list is read at bind time, so the view shows the item at that position now.
        getView(position, list.get(position), holder.itemView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
