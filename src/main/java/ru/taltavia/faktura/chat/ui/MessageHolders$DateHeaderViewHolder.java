/*
 * Row holder for a date header that keeps a reference to its message_text TextView for the header
 * label.
 */
package ru.taltavia.faktura.chat.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * ViewHolder для заголовка с датой.
 */
public class MessageHolders$DateHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView text;

    public MessageHolders$DateHeaderViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.message_text);
    }
}
