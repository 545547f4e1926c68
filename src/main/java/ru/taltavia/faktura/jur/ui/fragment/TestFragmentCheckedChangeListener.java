package ru.taltavia.faktura.jur.ui.fragment;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Objects;

public final class TestFragmentCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final TestFragment f$0;
    public final RadioButton f$1;

    public TestFragmentCheckedChangeListener(TestFragment testFragment, RadioButton radioButton) {
        this.f$0 = testFragment;
        this.f$1 = radioButton;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        TestFragment testFragment = this.f$0;
        RadioButton radioButton = this.f$1;
        Objects.requireNonNull(testFragment);
        // An id of -1 means the group was cleared. Then nothing is selected and nothing happens.
        RadioButton radioButton3 = i != -1 ? (RadioButton) radioGroup.findViewById(i) : null;
        if (radioButton3 != null && radioButton3.isChecked()) {
            // Unchecks the separate radio button so only one choice stays checked. The checked
            // button's tag is the URL string passed to selectUrl.
            radioButton.setChecked(false);
            testFragment.selectUrl((String) radioButton3.getTag(), false);
        }
    }
}
