package ru.taltavia.faktura.jur.ui.fragment;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Objects;

import ru.taltavia.faktura.jur.utils.UiUtils;

/**
 * Handles the Done key of the text field: brings the radio button to the front within the field's
 * parent and hides the keyboard.
 */
public final class TestFragmentEditorActionListener implements TextView.OnEditorActionListener {
    public final TestFragment f$0;
    public final EditText f$1;
    public final RadioButton f$2;

    public TestFragmentEditorActionListener(TestFragment testFragment, EditText editText, RadioButton radioButton) {
        this.f$0 = testFragment;
        this.f$1 = editText;
        this.f$2 = radioButton;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        TestFragment testFragment = this.f$0;
        EditText editText = this.f$1;
        RadioButton radioButton = this.f$2;
        Objects.requireNonNull(testFragment);
        // 6 is EditorInfo.IME_ACTION_DONE. Any other action is left alone.
        if (i != 6) {
            return false;
        }
        editText.getParent().bringChildToFront(radioButton);
        UiUtils.hideKeyboard(testFragment.getActivity());
        // Returning false leaves the event unconsumed, so the default editor handling still runs.
        return false;
    }
}
