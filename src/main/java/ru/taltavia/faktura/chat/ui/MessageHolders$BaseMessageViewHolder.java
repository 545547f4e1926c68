/*
 * Abstract base for chat message rows. It looks up the shared bubble and time views, keeps the
 * image loader for subclasses, and attaches the click and long-click listeners to the whole row
 * view. Each subclass fills the row in onBind.
 */
package ru.taltavia.faktura.chat.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.utils.ImageLoader;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Базовый ViewHolder для сообщения.
 */
public abstract class MessageHolders$BaseMessageViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup bubble;
    public TextView time;
    public boolean isSelected;

    public ImageLoader imageLoader;

    public MessageHolders$BaseMessageViewHolder(View itemView, ImageLoader imageLoader,
                                                View.OnClickListener onMessageClickListener, View.OnLongClickListener onMessageLongClickListener) {
        super(itemView);
        // bubble and time stay null when the inflated layout has no view with these ids.
        this.bubble = itemView.findViewById(R.id.bubble);
        this.time = itemView.findViewById(R.id.message_time);
        this.imageLoader = imageLoader;

        itemView.setOnClickListener(onMessageClickListener);
        itemView.setOnLongClickListener(onMessageLongClickListener);
    }

    public abstract void onBind(Message message, boolean isSelected);
}
