package ru.taltavia.faktura.jur.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled close to its end. The paging state survives
 * recreation through the keys the fragment saves: "current_page_key", "previous_count_key" and
 * "loading_key".
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * How many rows may remain below the last visible one before the next page is asked for.
     */
    public static final int VISIBLE_THRESHOLD = 5;

    public final LinearLayoutManager layoutManager;
    /** The first page, loaded by the screen itself, is page 1. */
    public int currentPage = 1;
    public int previousTotalItemCount;
    /**
     * True while a page is expected; it turns false once the item count grows.
     */
    public boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager, Bundle savedInstanceState) {
        this.layoutManager = layoutManager;
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("current_page_key", 1);
            previousTotalItemCount = savedInstanceState.getInt("previous_count_key");
            loading = savedInstanceState.getBoolean("loading_key", true);
        }
    }

    /**
     * @param page           index of the page to load, 2 for the page after the first one (the
     *                        callers reload from the start for page 1)
     * @param totalItemsCount rows in the list when the page was asked for
     */
    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // A shrunk list was reloaded from its start.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // Only a scroll down asks for more: the layout pass that shows the first page (or the
        // placeholder row before it arrives) reports a scroll of 0 and must not load it twice.
        if (!loading && dy > 0 && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }
}
