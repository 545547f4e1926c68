package ru.taltavia.faktura.chat.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The chat list: newest message at the bottom, older pages asked for when scrolled up near the
 * end of the loaded messages.
 */
public class MessagesListView extends RecyclerView {
    /**
     * How many items before the last loaded one the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    public MessagesListStyle messagesListStyle;

    public MessagesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        messagesListStyle = new MessagesListStyle(context, attrs);
    }

    /**
     * Lays the list out reversed and hands the adapter its layout manager and style.
     */
    public void setAdapter(final MessagesListAdapter<?> adapter) {
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setItemAnimator(itemAnimator);
        setLayoutManager(layoutManager);
        adapter.layoutManager = layoutManager;
        adapter.style = messagesListStyle;
        addOnScrollListener(new OnScrollListener() {
            private int currentPage;
            private int previousTotalItemCount;
            private boolean loading = true;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (adapter.loadMoreListener == null) {
                    return;
                }
                int totalItemCount = layoutManager.getItemCount();
                // The list shrank (cleared): start counting pages again.
                if (totalItemCount < previousTotalItemCount) {
                    currentPage = 0;
                    previousTotalItemCount = totalItemCount;
                    loading = totalItemCount == 0;
                }
                // A page arrived: the next one may be asked for.
                if (loading && totalItemCount > previousTotalItemCount) {
                    loading = false;
                    previousTotalItemCount = totalItemCount;
                }
                if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD > totalItemCount) {
                    currentPage++;
                    loading = true;
                    adapter.loadMoreListener.onLoadMore(currentPage, totalItemCount);
                }
            }
        });
        super.setAdapter(adapter);
    }
}
