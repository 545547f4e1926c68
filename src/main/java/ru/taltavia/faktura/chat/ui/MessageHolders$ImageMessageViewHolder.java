/*
 * Message row that shows a picture. It looks up the image view, and on bind it hands the message's
 * image URL and that view to the shared ImageLoader, which does the loading.
 */
package ru.taltavia.faktura.chat.ui;

import android.view.View;
import android.widget.ImageView;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.models.MessageContentTypeImage;
import ru.taltavia.faktura.chat.utils.ImageLoader;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * ViewHolder сообщения с картинкой.
 */
public class MessageHolders$ImageMessageViewHolder extends MessageHolders$BaseMessageViewHolder {
    public ImageView image;

    public MessageHolders$ImageMessageViewHolder(View itemView, ImageLoader imageLoader,
                                                 View.OnClickListener onMessageClickListener, View.OnLongClickListener onMessageLongClickListener) {
        super(itemView, imageLoader, onMessageClickListener, onMessageLongClickListener);
        // image is null when the layout has no view with id image.
        image = itemView.findViewById(R.id.image);
    }

    /**
     * Binds only messages that implement MessageContentTypeImage; any other message leaves the
     * image view as it was.
     */
    @Override
    public void onBind(Message message, boolean isSelected) {
        // A layout without an image view, or a holder built with a null loader, also skips
        // loading.
        if (image != null && imageLoader != null && message instanceof MessageContentTypeImage) {
            MessageContentTypeImage imgMessage = (MessageContentTypeImage) message;
            imageLoader.loadImage(imgMessage.getImageUrl(), image);
        }
    }
}
