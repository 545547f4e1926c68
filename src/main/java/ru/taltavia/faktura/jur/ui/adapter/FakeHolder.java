package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for rows that bind nothing: headers, progress rows and spacers.
 */
public class FakeHolder extends RecyclerView.ViewHolder {

    public FakeHolder(View itemView) {
        super(itemView);
    }
}
