/*
 * Dialog button handler that deletes one notification channel: whichever button it is attached to,
 * it builds a delete request for the stored channel's id, attaches a listener bound to the owning
 * fragment, and sends the request through that fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.DialogInterface;

import ru.taltavia.faktura.jur.api.network.request.DeleteNotificationChannelRequest;
import ru.taltavia.faktura.jur.model.NotificationChannel;
import ru.taltavia.faktura.network.request.Request;

public final class DeleteChannelClickListener implements DialogInterface.OnClickListener {
    private final PushActivateFragment fragment;
    private final NotificationChannel channel;

    DeleteChannelClickListener(PushActivateFragment fragment, NotificationChannel channel) {
        this.fragment = fragment;
        this.channel = channel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Request request = new DeleteNotificationChannelRequest(channel.id);
        request.listener = new PushActivateFragment.DeleteRequestListener(fragment);
        fragment.sendRequest(request);
    }
}
