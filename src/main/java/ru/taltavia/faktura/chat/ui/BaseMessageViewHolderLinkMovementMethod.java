package ru.taltavia.faktura.chat.ui;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method of a message text: links open only outside selection mode, and every touch
 * also reaches the row so that taps and long taps on the text select the message.
 */
public class BaseMessageViewHolderLinkMovementMethod extends LinkMovementMethod {
    public final MessageHolders$BaseMessageViewHolder holder;

    public BaseMessageViewHolderLinkMovementMethod(MessageHolders$BaseMessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean result = false;
        if (!MessagesListAdapter.isSelectionModeEnabled) {
            result = super.onTouchEvent(widget, buffer, event);
        }
        holder.itemView.onTouchEvent(event);
        return result;
    }
}
