/*
 * A single-choice form control that builds one radio button per field value and submits the chosen
 * item's id. setField inflates the buttons and tags each one with its SelectItem. The listener set
 * in findViews reads that tag back on every check change to run field-visibility actions, clear
 * the error and raise the change event. onFormCreated applies defValue or, when there is none,
 * checks the first button.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.FormFragment;

public class RadiobuttonControl extends ValidateControl {

    public RadioGroup radioGroup;

    public RadiobuttonControl(Context context) {
        super(context, null, 0);
    }

    @Override
    public int getLayout() {
        return R.layout.form_radiobutton;
    }

    @Override
    public void findViews() {
        radioGroup = findViewById(R.id.radio_group);
        // This runs on every check change, including the ones made in onFormCreated, so default
        // selections also run their visibility actions.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            SelectItem selectedItem = getSelectedTag();
            // Only SelectActionItem entries carry actions, and only a FormFragment has a
            // formLayout to apply them to.
            if (selectedItem instanceof SelectActionItem && fragment instanceof FormFragment) {
                ArrayList<SelectAction> actions = ((SelectActionItem) selectedItem).actions;
                if (actions != null) {
                    for (SelectAction action : actions) {
                        ((FormFragment) fragment).formLayout.setFieldVisibilityAction(action);
                    }
                }
            }
            hideError(false);
            onChangeEvent();
        });
    }

    @Override
    public String getValue() {
        SelectItem selectedTag = getSelectedTag();
        return (selectedTag == null) ? null : selectedTag.id;
    }

    @Override
    public String getDisplayValue() {
        SelectItem selectedTag = getSelectedTag();
        return (selectedTag == null) ? null : selectedTag.name;
    }

    @Override
    public View getFocusableView() {
        return radioGroup;
    }

    @Override
    public boolean isReadOnly() {
        return !radioGroup.isEnabled();
    }

    @Override
    public void onFormCreated() {
        // Without a default the first button is checked, posted to the view's message queue rather
        // than run at once.
        if (defValue == null) {
            if (radioGroup.getChildCount() > 0) {
                post(this::setChecked);
            }
        } else {
            // With a default, the button whose tagged item id equals defValue is checked; if none
            // matches, no button is checked.
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View button = radioGroup.getChildAt(i);
                SelectItem selectItem = (SelectItem) button.getTag(R.id.tag_position);
                if (selectItem != null && defValue.equals(selectItem.id)) {
                    radioGroup.check(button.getId());
                    break;
                }
            }
        }
    }

    @Override
    public void setDefValue(String value) {
        // The value is only stored here; onFormCreated applies it once the buttons exist.
        this.defValue = value;
    }

    @Override
    public void setField(Field field) {
        super.setField(field);
        ArrayList<SelectItem> values = field.values;
        if (values != null) {
            for (SelectItem value : values) {
                // Inflating with radioGroup as the root appends the item to the group, so the new
                // button is the last child.
                LinearLayout.inflate(getContext(), R.layout.form_radiobutton_item, radioGroup);
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(radioGroup.getChildCount() -
                        1);
                // A generated id is needed because RadioGroup.check and getCheckedRadioButtonId
                // work by view id.
                radioButton.setId(LinearLayout.generateViewId());
                radioButton.setText(value.name);
                radioButton.setTag(R.id.tag_position, value);
            }
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Enabling or disabling the group is the state that isReadOnly reads back.
        radioGroup.setEnabled(!readOnly);
    }

    @Override
    public boolean validate() {
        // The selected id is validated as a RADIOBUTTON value; when checkValidators is false there
        // is no error and the control passes.
        String error = checkValidators() ? Validator.validate(getContext(), validators, getValue(),
                Field.Type.RADIOBUTTON, false) : null;
        if (!TextUtils.isEmpty(error)) {
            showError(error);
            return false;
        } else {
            hideError(false);
            return true;
        }
    }

    private void setChecked() {
        View button = radioGroup.getChildAt(0);
        radioGroup.check(button.getId());
    }

    private SelectItem getSelectedTag() {
        // getCheckedRadioButtonId returns View.NO_ID when nothing is checked, so findViewById
        // gives null and callers get null.
        View selectedRadioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        return (selectedRadioButton == null) ? null : (SelectItem) selectedRadioButton.getTag(R.id.tag_position);
    }
}
