/*
 * Click handler that passes every tap straight to the chat fragment's checkWebSocket and keeps no
 * state beyond its owner.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class ChatFragmentCheckWebSocketClickListener implements View.OnClickListener {
    public final ChatFragment owner;

    public ChatFragmentCheckWebSocketClickListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.checkWebSocket();
    }
}
