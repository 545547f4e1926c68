package ru.taltavia.faktura.rangepicker.datepicker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A month or year label whose activated state marks the chosen item; the activated item is
 * also reported as selected to accessibility services.
 */
public class TextViewWithDescription extends AppCompatTextView {

    public TextViewWithDescription(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        setSelected(activated);
    }

    @Override
    public CharSequence getContentDescription() {
        CharSequence description = super.getContentDescription();
        return description != null ? description : getText();
    }
}
