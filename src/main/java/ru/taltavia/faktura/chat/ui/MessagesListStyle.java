package ru.taltavia.faktura.chat.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ru.taltavia.faktura.chat.Styleables;

/**
 * Colors of the message list, read from the MessagesListView attributes.
 */
public class MessagesListStyle extends Style {
    public int incomingTextLinkColor;
    public int outcomingTextLinkColor;

    /**
     * Index 1 of the MessagesListView styleable is the incoming link color, index 3 the outcoming
     * one; both default to the theme accent.
     */
    public MessagesListStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.MessagesListView);
        incomingTextLinkColor = a.getColor(1, getSystemAccentColor());
        outcomingTextLinkColor = a.getColor(3, getSystemAccentColor());
        a.recycle();
    }
}
