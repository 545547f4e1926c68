/*
 * Chat message model holding a server id, a local id, a server-formatted date string, the text,
 * the sender side and the author name. Equality compares server ids when both messages have one
 * and otherwise falls back to local ids. The creation time is parsed from the date string only
 * when asked, with a clock offset applied.
 */
package ru.taltavia.faktura.chat.models;

import android.text.TextUtils;

import java.util.Date;

import ru.taltavia.faktura.chat.utils.ChatDateFormatter;

/**
 * Сообщение.
 */
public class Message {

    /**
     * Типа отправителя.
     */
    public enum SenderType {
        FROM_USER,
        FROM_OPERATOR
    }

    public Long id;

    public String msg;
    public String date;
    public SenderType senderType;
    public Long locMsgId;
    public String fromName;

    public Message(Long id, Long locMsgId, String date, String msg,
                   SenderType senderType, String fromName) {
        this.id = id;
        this.locMsgId = locMsgId;
        this.date = date;
        this.msg = msg;
        this.senderType = senderType;
        this.fromName = fromName;
    }

    public boolean isOutgoing() {
        return senderType == SenderType.FROM_USER;
    }

    public boolean isSameAuthor(Message from) {
        // Same author means the same side and equal names; TextUtils.equals treats two null names
        // as equal, so two outgoing messages with null fromName count as one author.
        return from != null && from.isOutgoing() == isOutgoing() && TextUtils.equals(from.fromName, fromName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Message.class != o.getClass()) return false;

        Message message = (Message) o;
        // Server ids decide only when both exist; otherwise locMsgId decides, so a local message
        // with id null and locMsgId 5 equals a later copy with id 10 and locMsgId 5.
        if (id != null && message.id != null) {
            return id.equals(message.id);
        } else {
            return (locMsgId != null) ? locMsgId.equals(message.locMsgId) : message.locMsgId == null;
        }
    }

    @Override
    public int hashCode() {
        // Equality may rest on id or on locMsgId, so neither field can feed a consistent hash.
        return 0;
    }

    @Override
    public String toString() {
        return msg != null ? msg : "";
    }

    public Date getCreatedAt(long timeDifference) {
        return ChatDateFormatter.parseDateFromServer(date, timeDifference);
    }
}
