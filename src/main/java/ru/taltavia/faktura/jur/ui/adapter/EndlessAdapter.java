package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Адаптер для работы с бесконечным списком.
 * Держит внутри себя view прогресса для показа, когда подгружается следующая страница списка.
 *
 * @param <T> тип элементов списка.
 */
public abstract class EndlessAdapter<T> extends RecyclerView.Adapter {
    /**
     * Данные адаптера - любой список.
     */
    public List<T> dataList;
    /**
     * Флаг необходимости рисовать прогресс.
     */
    public boolean needProgress;
    /**
     * Инфлейтер.
     */
    public LayoutInflater inflater;

    /**
     * Конструктор, получает контекст для показа прогресса.
     *
     * @param context контекст.
     */
    public EndlessAdapter(Context context) {
        // Without a context, inflater stays null and needProgress stays false, so getItemCount
        // reports 0.
        if (context == null) return;
        inflater = LayoutInflater.from(context);
        needProgress = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_state_progress_small, parent, false);
        view.setVisibility(View.VISIBLE);
        return new FakeHolder(view);
    }

    @Override
    public int getItemCount() {
        if (inflater == null) {
            return 0;
        }
        int count = dataList == null ? 0 : dataList.size();
        // The progress row is added only after at least one data item. For example, 20 items give
        // a count of 21 and an empty list gives 0.
        count += needProgress && count > 0 ? 1 : 0;
        return count;
    }

    public boolean isEmptyDataList() {
        return dataList == null || dataList.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the end of the data is the progress row.
        return position >= (dataList == null ? 0 : dataList.size()) ? ViewType.PROGRESS : ViewType.DATA;
    }

    /**
     * Типы view holder, используется в getItemViewType() и onCreateViewHolder().
     */
    private interface ViewType {
        /**
         * Данные.
         */
        int DATA = 71;
        /**
         * Прогресс.
         */
        int PROGRESS = 70;
    }
}
