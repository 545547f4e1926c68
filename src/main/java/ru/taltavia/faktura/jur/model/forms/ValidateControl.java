/*
 * Abstract base for form field controls: a vertical LinearLayout that inflates the subclass
 * layout, binds the shared label, error, divider and tooltip views, and reads shared XML
 * attributes. It holds the validators, the default value and the request key. It routes value
 * changes to a hosting fragment that implements ChangeEventHost, which can also claim touches. The
 * divider's colour and thickness mark the accent and error states. Instance state saves only the
 * control's value, which comes back as defValue and is applied through setDefValue() when the
 * control is attached.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.view.ErrorTextView;
import ru.taltavia.faktura.jur.utils.UiUtils;

public abstract class ValidateControl extends LinearLayout implements Validate {
    /**
     * Null or empty means no validation; setField() replaces the whole list, including any
     * required validator added from XML.
     */
    public List<Validator> validators;
    /**
     * Value applied by setDefValue() on attach; restored instance state also lands here.
     */
    public String defValue;
    public TextView name;
    public ErrorTextView error;
    public BaseFragment fragment;
    /**
     * Passed to the host as needServer with each change event.
     */
    public boolean onChangeEvent;
    public View divider;
    /**
     * Suppresses onChangeEvent() while set; onAttachedToWindow() sets it around setDefValue().
     */
    public boolean ignoreChangeEvent;
    public ImageButton hintBtn;
    public TextView hint;
    public OnClickListener listener;
    public String fieldName;

    public ValidateControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public abstract int getLayout();

    public ValidateControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.VERTICAL);

        // Inflating into this with a root makes the layout's views children of the control itself.
        View root = LayoutInflater.from(context).inflate(getLayout(), this);

        name = root.findViewById(R.id.name);
        error = root.findViewById(R.id.error);
        divider = root.findViewById(R.id.divider);
        hintBtn = root.findViewById(R.id.hint_btn);
        hint = root.findViewById(R.id.hint);
        // findViews() runs during this constructor, before subclass field initializers, so a
        // subclass field assigned there keeps its value only if it has no initializer.
        findViews();

        setSaveEnabled(true);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ValidateControl, defStyle, 0);

        if (name != null) {
            // The fieldName attribute also becomes the label text. TextboxControl reads the same
            // attribute as its hint.
            fieldName = array.getString(R.styleable.ValidateControl_fieldName);
            if (!TextUtils.isEmpty(fieldName)) {
                name.setText(fieldName);
            }
        }

        // The required attribute adds a required validator, using the requiredMessage attribute
        // when one is given.
        if (array.getBoolean(R.styleable.ValidateControl_required, false)) {
            String message = array.getString(R.styleable.ValidateControl_requiredMessage);
            final Validator required;
            if (TextUtils.isEmpty(message)) {
                required = Validator.REQUIRED_VALIDATOR;
            } else {
                required = new Validator(Validator.ValidatorType.REQUIRED, null, message);
            }
            // Created lazily, so controls declared without required keep validators null.
            if (validators == null) {
                validators = new ArrayList<>(5);
            }
            validators.add(required);
        }

        if (array.getBoolean(R.styleable.ValidateControl_onChangeEvent, false)) {
            onChangeEvent = true;
        }

        // With null attrs, setReadOnly() is not called here, so a subclass's listeners wait for a
        // later setReadOnly() call, such as the one from setField().
        if (attrs != null) {
            setReadOnly(false);
        }

        array.recycle();
    }

    public void onFormCreated() {

    }

    public abstract void findViews();

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only this control's own state is saved and restored, not its children's; child views reuse
     * the same ids in every instance of a layout, so their states would collide, and the value
     * travels in SavedState instead.
     */
    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    public void setField(Field field) {
        setTag(R.id.tag_req_key, field.requestKey);
        setTag(R.id.tag_req_group_key, field.requestGroupKey);

        setReadOnly(field.readOnly);

        if (name != null) {
            name.setText(field.name);
            // The label is hidden when the field has no name.
            name.setVisibility(TextUtils.isEmpty(name.getText()) ? GONE : VISIBLE);
        }
        validators = field.validators;
        onChangeEvent = field.onChangeEvent;
        defValue = field.defaultValue;
        setTooltip(field.hint);

        // A fieldName from XML takes precedence over the field's name.
        if (fieldName == null) {
            fieldName = field.name;
        }
    }

    public void setName(int resId) {
        if (name != null) {
            name.setText(resId);
        }
    }

    public abstract void setReadOnly(boolean readOnly);

    public abstract boolean isReadOnly();

    public abstract void setDefValue(String value);

    public boolean hasError() {
        // A non-null tag on the error view is taken as an error being shown.
        return error != null && error.getTag() != null;
    }

    public boolean isChildrenFocused() {
        return false;
    }

    public boolean isChildrenFocusable() {
        return false;
    }

    public abstract String getValue();

    public abstract String getDisplayValue();

    public abstract View getFocusableView();

    public boolean changeEventOnFocusLosing() {
        return false;
    }

    /**
     * sets ImeOptions = IME_ACTION_NEXT or ActionDone for passed EditView depending on existence of a next visible focusable control
     *
     * @param editView set ime options for this view
     */
    public void setImeOptions(EditText editView) {
        ViewGroup parent = (ViewGroup) getParent();
        boolean hasFocusable = false;
        // Only siblings after this control in the same parent are scanned. Example: if a later
        // visible sibling is a ValidateControl with a focusable, enabled child, the keyboard shows
        // Next; if none follows, it shows Done.
        for (int i = parent.indexOfChild(this) + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == VISIBLE
                    && (child instanceof ValidateControl)
                    && ((ValidateControl) child).isChildrenFocusable()) {
                hasFocusable = true;
                break;
            }
        }

        editView.setImeOptions(hasFocusable ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
    }

    public boolean onChangeEvent() {
        // validate() runs, showing or hiding the error, whenever events are not ignored, even
        // without a host fragment; the host receives the request key only when it is added and not
        // already updating the form.
        if (!ignoreChangeEvent && validate()
                && fragment instanceof ChangeEventHost) {
            ChangeEventHost changeEventHost = (ChangeEventHost) fragment;
            if (!changeEventHost.isUpdatingForm() && changeEventHost.isAdded()) {
                return changeEventHost.onChangeEvent(getReqKey(), onChangeEvent);
            }
        }
        return false;
    }

    public String getReqKey() {
        return (String) getTag(R.id.tag_req_key);
    }

    public FieldToServer createFieldToServer() {
        String reqKey = getReqKey();
        String value = getValue();
        // Returns null when the control has no request key or an empty value, so such fields
        // produce nothing to send.
        if (!TextUtils.isEmpty(reqKey) && !TextUtils.isEmpty(value)) {
            return new FieldToServer(reqKey, value);
        }
        return null;
    }

    @Override
    public boolean validateByBtn() {
        return validate();
    }

    public boolean checkValidators() {
        // Read-only or invisible controls are never validated.
        return validators != null && !validators.isEmpty()
                && !isReadOnly() && getVisibility() == VISIBLE;
    }

    public void showError(String errorMessage) {
        error.showError(errorMessage);
        if (divider != null) {
            divider.setBackgroundColor(UiUtils.ERROR_COLOR);
            divider.setScaleY(2);
        }
    }

    public void setAccent() {
        // Accent and its removal leave an error divider untouched; only showError() and
        // hideError() change it.
        if (divider != null && !hasError()) {
            divider.setBackgroundColor(UiUtils.ACCENT_COLOR);
            divider.setScaleY(2);
        }
    }

    public void hideAccent() {
        if (divider != null && !hasError()) {
            divider.setBackgroundColor(UiUtils.FORM_DIVIDER_COLOR);
            divider.setScaleY(1);
        }
    }

    public void hideError(boolean hasFocus) {
        error.hideError();
        if (divider != null) {
            divider.setBackgroundColor(hasFocus ? UiUtils.ACCENT_COLOR : UiUtils.FORM_DIVIDER_COLOR);
            divider.setScaleY(hasFocus ? 2 : 1);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Applying defValue can set EditText text and so trigger text listeners; the flag keeps
        // that from firing a change event.
        ignoreChangeEvent = true;
        setDefValue(defValue);
        ignoreChangeEvent = false;

        super.onAttachedToWindow();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final SavedState saveState = new SavedState(super.onSaveInstanceState());
        // getFakeServerValue() defaults to getValue(); subclasses can override it to save a
        // different form.
        saveState.value = getFakeServerValue();
        return saveState;
    }

    public String getFakeServerValue() {
        return getValue();
    }

    public Parcelable getViewSuperState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof ValidateControl.SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            final SavedState savedState = (SavedState) state;
            // The restored value is only stored; it reaches the view the next time
            // setDefValue(defValue) runs, as in onAttachedToWindow().
            defValue = savedState.value;
            super.onRestoreInstanceState(savedState.getSuperState());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && binds tighter than ||: on a finger-up the host may steal the touch from the children;
        // otherwise default interception applies.
        return ev.getAction() == MotionEvent.ACTION_UP && stealNextAction() || super.onInterceptTouchEvent(ev);
    }

    public boolean stealNextAction() {
        // A control with a focused child never has its touch stolen.
        return !isChildrenFocused() && fragment instanceof ChangeEventHost
                && ((ChangeEventHost) fragment).stealNextAction(this);
    }

    public void setTooltip(String text) {
        // Empty text leaves the tooltip views as they were.
        if (hintBtn != null && hint != null && !TextUtils.isEmpty(text)) {
            hint.setText(text);
            hintBtn.setVisibility(VISIBLE);
            // toggles the tooltip text
            listener = v -> hint.setVisibility(hint.getVisibility() == VISIBLE ? GONE : VISIBLE);
            hintBtn.setOnClickListener(listener);
            hint.setOnClickListener(listener);
        }
    }

    /**
     * Implemented by the hosting fragment; onChangeEvent() and stealNextAction() reach it only
     * through an instanceof check on fragment.
     */
    public interface ChangeEventHost {


        boolean onChangeEvent(String requestKey, boolean needServer);

        boolean stealNextAction(ValidateControl control);

        boolean isUpdatingForm();

        boolean isAdded();
    }

    public static class SavedState extends View.BaseSavedState {
        public String value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            // Reads in the same order writeToParcel() writes: superclass state first, then the
            // value string.
            super(in);
            value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(value);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

}
