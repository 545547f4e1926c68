/*
 * Row holder that either hides its container or shows a title with a pluralised count of selected
 * items.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class MultipleItemsViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView selectedItems;
    public View container;

    public MultipleItemsViewHolder(@NonNull View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.multi_items_container);
        title = itemView.findViewById(R.id.title);
        selectedItems = itemView.findViewById(R.id.selected_items);
    }

    public void hideData() {
        container.setVisibility(View.GONE);
    }

    public void setData(final int titleRes, final int pluralRes, final int count) {
        container.setVisibility(View.VISIBLE);
        title.setText(titleRes);
        //noinspection ConstantConditions
        selectedItems.setText(itemView.getContext().getResources().getQuantityString(pluralRes, count, count));
    }


}
