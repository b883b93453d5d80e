package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A list that loads its data a page at a time: when its end comes into view it runs the load-more
 * action, which asks for getDataCount() entries from getPosition(). refreshList() loads the first page
 * again, replacing the entries when the reply comes.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PAGE_SIZE = 10;

    private Runnable loadMoreAction;
    private boolean loading, refreshing, hasMore = true;
    private int sizeBefore;

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setLoadMoreAction(Runnable loadMoreAction) {
        this.loadMoreAction = loadMoreAction;
    }

    /** Where the next page starts: 0 while refreshing, else after the entries shown. */
    public String getPosition() {
        return refreshing ? "0" : String.valueOf(getAdapter().getCount());
    }

    public String getDataCount() {
        return String.valueOf(PAGE_SIZE);
    }

    public void refreshList() {
        if (loading || loadMoreAction == null) return;
        refreshing = true;
        hasMore = true;
        loadMore();
    }

    /** The reply has come: a refresh drops the old entries before the new ones are added. */
    public void notifyLoadingStarted(ArrayList<?> list) {
        if (refreshing) list.clear();
        refreshing = false;
        sizeBefore = list.size();
    }

    /** A page shorter than asked for was the last one. */
    public void onLoadingComplete(ArrayList<?> list) {
        hasMore = list.size() - sizeBefore >= PAGE_SIZE;
        loading = false;
    }

    /** The load failed: the entries stay, and reaching the end tries again. */
    public void showLoadingError() {
        refreshing = false;
        loading = false;
    }

    private void loadMore() {
        loading = true;
        loadMoreAction.run();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount >= totalItemCount && hasMore && !loading && loadMoreAction != null) {
            loadMore();
        }
    }
}
