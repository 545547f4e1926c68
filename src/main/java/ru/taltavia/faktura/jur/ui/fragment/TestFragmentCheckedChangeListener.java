/*
 * Radio group listener for TestFragment that keeps one separate radio button exclusive with the
 * group and reports the chosen button's tag as the URL to select.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Objects;

public final class TestFragmentCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final TestFragment fragment;
    public final RadioButton radioButton;

    public TestFragmentCheckedChangeListener(TestFragment testFragment, RadioButton radioButton) {
        this.fragment = testFragment;
        this.radioButton = radioButton;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        Objects.requireNonNull(fragment);
        // View.NO_ID means the group was cleared. Then nothing is selected and nothing happens.
        RadioButton checkedButton = checkedId != View.NO_ID ? (RadioButton) radioGroup.findViewById(checkedId) : null;
        // Only a button that is actually checked counts, because the callback can also fire for a
        // button that is being unchecked.
        if (checkedButton != null && checkedButton.isChecked()) {
            // Unchecking the outside button first keeps just one choice active, since it is not a
            // member of this group.
            radioButton.setChecked(false);
            // The tag must be a String. A button with a tag of another type fails the cast.
            fragment.selectUrl((String) checkedButton.getTag(), false);
        }
    }
}
