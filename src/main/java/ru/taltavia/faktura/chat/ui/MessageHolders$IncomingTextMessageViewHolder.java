/*
 * Text row for operator messages. It reuses the parent's text and link setup with incoming link
 * colors, and adds a sender-name label that hides when the name is empty or the row is selected.
 */
package ru.taltavia.faktura.chat.ui;

import android.view.View;
import android.widget.TextView;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.utils.ImageLoader;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * ViewHolder сообщения отправленного оператором.
 */
public class MessageHolders$IncomingTextMessageViewHolder extends MessageHolders$TextMessageViewHolder {
    public TextView fromName;

    public MessageHolders$IncomingTextMessageViewHolder(View itemView, MessagesListStyle messagesListStyle, ImageLoader imageLoader,
                                                        View.OnClickListener onMessageClickListener, View.OnLongClickListener onMessageLongClickListener) {
        // Passing false makes the parent constructor pick incomingTextLinkColor.
        super(itemView, messagesListStyle, false, imageLoader, onMessageClickListener, onMessageLongClickListener);
        fromName = itemView.findViewById(R.id.message_from_name);
    }

    @Override
    public void onBind(Message message, boolean isSelected) {
        if (text != null) {
            text.setText(message.msg);
        }

        if (fromName != null) {
            // A selected row clears the name, so its length becomes 0 and the label goes GONE, as
            // it also does for a null or empty fromName.
            fromName.setText(isSelected ? null : message.fromName);
            fromName.setVisibility(fromName.getText().length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
