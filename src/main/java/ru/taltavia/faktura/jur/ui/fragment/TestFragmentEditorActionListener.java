/*
 * Editor action listener for TestFragment that, when Done is pressed in an EditText, raises a
 * radio button to the front of the EditText's parent layout and hides the soft keyboard.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Objects;

import ru.taltavia.faktura.jur.utils.UiUtils;

public final class TestFragmentEditorActionListener implements TextView.OnEditorActionListener {
    public final TestFragment fragment;
    public final EditText editText;
    public final RadioButton radioButton;

    public TestFragmentEditorActionListener(TestFragment testFragment, EditText editText, RadioButton radioButton) {
        this.fragment = testFragment;
        this.editText = editText;
        this.radioButton = radioButton;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        Objects.requireNonNull(fragment);
        // Any action other than Done is left alone.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        // This only works if the radio button is a child of the same parent as the EditText,
        // because bringChildToFront reorders only that parent's children.
        editText.getParent().bringChildToFront(radioButton);
        UiUtils.hideKeyboard(fragment.getActivity());
        // Returning false even after handling Done leaves the action unconsumed, so the default
        // editor behavior still runs.
        return false;
    }
}
