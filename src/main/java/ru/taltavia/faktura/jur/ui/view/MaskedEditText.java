package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;

/**
 * Input through a mask such as "+7 (###) ###-##-##": every '#' is a slot for one typed character
 * and the other characters are shown as they are. rawText holds the slots, charRepresentation
 * marks an empty one. While one of the editing flags is raised the text is set as it is, without
 * the mask.
 */
public class MaskedEditText extends AppCompatEditText implements TextWatcher {
    public static final char SLOT = '#';

    public String mask;
    public char charRepresentation = '_';
    public char[] rawText = new char[0];
    public boolean editingBefore;
    public boolean editingOnChanged;
    public boolean editingAfter;
    /**
     * Cursor position put after the next masked change and when the field gets focus.
     */
    public int selection;
    private int rawStart;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public void setCharRepresentation(char charRepresentation) {
        this.charRepresentation = charRepresentation;
    }

    public void setMask(String mask) {
        this.mask = mask;
        int slots = 0;
        if (mask != null) {
            for (int i = 0; i < mask.length(); i++) {
                if (mask.charAt(i) == SLOT) slots++;
            }
        }
        rawText = new char[slots];
        Arrays.fill(rawText, charRepresentation);
    }

    /**
     * @return the typed characters without the mask, for example "9123456789"
     */
    public String getRawText() {
        StringBuilder sb = new StringBuilder();
        for (char c : rawText) {
            if (c != charRepresentation) sb.append(c);
        }
        return sb.toString();
    }

    public String makeMaskedText() {
        if (mask == null) {
            return getRawText();
        }
        StringBuilder sb = new StringBuilder(mask.length());
        int slot = 0;
        for (int i = 0; i < mask.length(); i++) {
            char c = mask.charAt(i);
            sb.append(c == SLOT ? rawText[slot++] : c);
        }
        return sb.toString();
    }

    /**
     * @return the position in the masked text of the first empty slot, or the text end
     */
    public int findFirstEmptyMaskPosition() {
        return maskPosition(getRawText().length());
    }

    /**
     * Position in the masked text of the given slot; past the last slot it is the mask length.
     */
    private int maskPosition(int slotIndex) {
        if (mask == null) {
            return slotIndex;
        }
        int slot = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == SLOT && slot++ == slotIndex) return i;
        }
        return mask.length();
    }

    /**
     * Number of slots before the given position of the masked text.
     */
    private int slotIndex(int maskPosition) {
        if (mask == null) {
            return maskPosition;
        }
        int slots = 0;
        for (int i = 0; i < Math.min(maskPosition, mask.length()); i++) {
            if (mask.charAt(i) == SLOT) slots++;
        }
        return slots;
    }

    /**
     * Puts the typed characters into the slots from index `from`, closing the gap left by a
     * removal of `removed` slots.
     */
    private int replaceRaw(int from, int removed, CharSequence inserted) {
        StringBuilder raw = new StringBuilder(getRawText());
        from = Math.min(from, raw.length());
        raw.delete(from, Math.min(raw.length(), from + removed));
        int added = 0;
        for (int i = 0; i < inserted.length() && raw.length() < rawText.length; i++) {
            char c = inserted.charAt(i);
            if (c != charRepresentation && (mask == null || mask.indexOf(c) < 0 || Character.isLetterOrDigit(c))) {
                raw.insert(from + added++, c);
            }
        }
        Arrays.fill(rawText, charRepresentation);
        raw.getChars(0, Math.min(raw.length(), rawText.length), rawText, 0);
        return from + added;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!editingBefore && mask != null) {
            editingBefore = true;
            rawStart = slotIndex(start);
            int removed = slotIndex(start + count) - rawStart;
            // A deletion that covers only a literal removes the slot before it.
            if (count > 0 && removed == 0 && after == 0 && rawStart > 0) {
                rawStart--;
                removed = 1;
            }
            replaceRaw(rawStart, removed, "");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!editingOnChanged && editingBefore && mask != null) {
            editingOnChanged = true;
            int end = replaceRaw(rawStart, 0, s.subSequence(start, start + count));
            selection = maskPosition(end);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!editingAfter && editingBefore && editingOnChanged) {
            editingAfter = true;
            // An empty field without focus shows nothing, so its hint stays visible.
            setText(getRawText().isEmpty() && !hasFocus() ? "" : makeMaskedText());
            setSelection(Math.min(selection, length()));
            editingBefore = false;
            editingOnChanged = false;
            editingAfter = false;
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            setSelection(Math.min(selection, length()));
        }
    }
}
