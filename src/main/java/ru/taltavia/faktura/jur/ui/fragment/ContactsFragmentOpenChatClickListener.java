/*
 * Click handler that opens a chat fragment for one contact, built from the id, name and phone
 * captured when the listener was made.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class ContactsFragmentOpenChatClickListener implements View.OnClickListener {
    public final ContactsFragment owner;
    public final Long chatId;
    public final String chatName;
    public final String chatPhone;

    public ContactsFragmentOpenChatClickListener(ContactsFragment owner, Long chatId, String chatName, String chatPhone) {
        this.owner = owner;
        this.chatId = chatId;
        this.chatName = chatName;
        this.chatPhone = chatPhone;
    }

    @Override
    public final void onClick(View v) {
        // The values used are those fixed at construction and are not reread from the clicked
        // view.
        owner.innerClick(ChatFragment.newInstance(chatId, chatName, chatPhone));
    }
}
