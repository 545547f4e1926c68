/*
 * Holds a row view and looks up its R.id.title TextView once, when the holder is created, so the
 * code filling the row can set the title directly.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class TitleHolder extends RecyclerView.ViewHolder {

    public final TextView title;

    public TitleHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }
}
