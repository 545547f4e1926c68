/*
 * Text message row. It colors links by direction from the list style and routes link taps through
 * a custom movement method bound to this holder. On bind it shows the message text.
 */
package ru.taltavia.faktura.chat.ui;

import android.view.View;
import android.widget.TextView;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.utils.ImageLoader;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * ViewHolder для текстовнового сообщения.
 */
public class MessageHolders$TextMessageViewHolder extends MessageHolders$BaseMessageViewHolder {
    public TextView text;

    public MessageHolders$TextMessageViewHolder(View itemView, MessagesListStyle messagesListStyle, boolean isOutcoming,
                                                ImageLoader imageLoader, View.OnClickListener onMessageClickListener, View.OnLongClickListener onMessageLongClickListener) {
        super(itemView, imageLoader, onMessageClickListener, onMessageLongClickListener);
        text = itemView.findViewById(R.id.message_text);
        // text is used here without a null check, so the layout must contain message_text; true
        // picks outcomingTextLinkColor and false picks incomingTextLinkColor.
        text.setLinkTextColor(isOutcoming ? messagesListStyle.outcomingTextLinkColor
                : messagesListStyle.incomingTextLinkColor);
        //disable clicks in links, link taps are handled by the movement method below
        text.setLinksClickable(false);
        text.setMovementMethod(new BaseMessageViewHolderLinkMovementMethod(this));
    }

    @Override
    public void onBind(Message message, boolean isSelected) {
        if (text != null) {
            text.setText(message.msg);
        }
    }
}
