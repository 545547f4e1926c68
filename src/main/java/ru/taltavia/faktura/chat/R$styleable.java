package ru.taltavia.faktura.chat;

/**
 * Styled attribute arrays of the chat views, as the views read them; the ids live in
 * {@link Styleables}.
 */
public final class R$styleable {
    public static final int[] MessageInputView = Styleables.MessageInputView;
}
