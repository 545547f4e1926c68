/*
 * Holds three constant int arrays, one per view name, which callers read by position. A final
 * array reference does not stop writes into its entries, and every reader shares the same arrays.
 */
package ru.taltavia.faktura.chat;

public final class Styleables {
    public static final int[] MessageInputView = new int[]{2130968632, 2130968633, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968639, 2130969027, 2130969028, 2130969029, 2130969030};
    public static final int[] MessagesListView = new int[]{2130969017, 2130969018, 2130969252, 2130969253, 2130969337};
    public static final int[] RoundedImageView = new int[]{16843037, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322};
}
