package com.jaltanex.vdmpro.Helpers;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the list is scrolled near its last item, with the page number
 * counting up from 1; it calls again only after the number of items has changed, and counts
 * from 1 again once the list has shrunk (a new list).
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final GridLayoutManager layoutManager;
    private int page = 0;
    private int loadedCount = 0;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        if (count < loadedCount) {
            page = 0;
        }
        if (dy > 0 && count != loadedCount
                && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= count) {
            loadedCount = count;
            onLoadMore(++page);
        }
    }
}
