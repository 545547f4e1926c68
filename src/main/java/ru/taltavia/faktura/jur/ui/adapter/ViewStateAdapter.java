package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Paged list whose empty, error and first-load states are shown inside the list itself: an
 * optional header row (headerOffset 1), then either the data rows followed by a progress row
 * while needProgress, or, without data, the single view state row from getViewStateView.
 */
public abstract class ViewStateAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 40;
    public static final int TYPE_VIEW_STATE = 41;
    public static final int TYPE_PROGRESS = 70;
    public static final int TYPE_DATA = 71;

    public List<T> dataList;
    public int headerOffset;
    public boolean needProgress = true;
    public LayoutInflater inflater;

    public ViewStateAdapter(Context context, boolean hasHeader) {
        inflater = LayoutInflater.from(context);
        headerOffset = hasHeader ? 1 : 0;
    }

    /**
     * @return the view that shows the loading, empty and error states
     */
    public abstract View getViewStateView();

    public boolean isEmptyDataList() {
        return dataList == null || dataList.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (isEmptyDataList()) {
            return headerOffset + 1;
        }
        return headerOffset + dataList.size() + (needProgress ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerOffset) {
            return TYPE_HEADER;
        }
        if (isEmptyDataList()) {
            return TYPE_VIEW_STATE;
        }
        return position - headerOffset < dataList.size() ? TYPE_DATA : TYPE_PROGRESS;
    }
}
