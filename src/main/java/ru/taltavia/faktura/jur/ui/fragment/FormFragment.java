/*
 * Builds a screen whose form is described by the server. On first creation, or when no form was
 * saved, it sends the subclass's form-params request, and FormParamsListener stores the returned
 * Form and lays it out in the FormLayout; a recreated fragment reuses the saved Form instead.
 * createForm lays out only when no request is listed in requestList and the layout has no children
 * past validateFormPosition, so several callers can invoke it. Field changes go through
 * onChangeEvent to the subclass's change-event request, whose listener replaces the Form and
 * rebuilds the layout. Selections made on other screens come back as fragment results and are
 * written into the matching SearchItemControl by onItemClick.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.SelectContragentItem;
import ru.taltavia.faktura.jur.model.forms.Form;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.jur.model.forms.SearchItemControl;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.model.forms.Validate;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public abstract class FormFragment extends DataDroidFragment implements View.OnClickListener, ValidateControl.ChangeEventHost {

    /**
     * Current form description: null until a response supplies it, replaced whole on change-event
     * responses and on error codes 6 and 8, and kept across recreation by onSaveInstanceState.
     */
    public Form form;
    public FormLayout formLayout;
    /**
     * reqKey of the control that raised the latest change event, kept across recreation.
     */
    public String lastParamName;
    public ViewState viewState;
    public View saveButton;
    public Button sendButton;

    public Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both result keys go to onItemClick with the same payload. "controlId" picks the control to
        // update, and "item" may be null, which puts that control into new-item mode.
        getParentFragmentManager().setFragmentResultListener("itemClicked", this, (requestKey, result) -> onItemClick(result.getInt("controlId"), result.getParcelable("selectItem")));
        getParentFragmentManager().setFragmentResultListener("newItemSelected", this, (requestKey, result) -> onItemClick(result.getInt("controlId"), result.getParcelable("selectItem")));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_payment_form, container, false);

        viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_access);

        toolbar = view.findViewById(R.id.toolbar);
        // When nested in another fragment it pops the parent manager's back stack; otherwise the
        // whole activity is closed.
        toolbar.setNavigationOnClickListener(v -> {
                if (getParentFragment() != null) {
                    getParentFragmentManager().popBackStackImmediate();
                } else {
                    requireActivity().finish();
                }
        });
        AppUtils.applyTopInset(toolbar);
        AppUtils.applyBottomInset(view.findViewById(R.id.view));

        if (savedInstanceState != null) {
            lastParamName = savedInstanceState.getString("lastParamName");
        }
        saveButton = view.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);
        saveButton.setTag(Action.SAVE);

        sendButton = view.findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);
        sendButton.setTag(Action.SEND);


        formLayout = view.findViewById(R.id.form_layout);
        // Records how many children the inflated layout has before any form controls are added;
        // createForm treats a child count above this as a form already shown. For example, with 2
        // static children the mark is 2, and once 5 controls are added the count of 7 makes later
        // createForm calls return false.
        formLayout.validateFormPosition = formLayout.getChildCount();

        // A saved form takes priority, and the params request is sent only when none was saved;
        // createForm is still called at once so a restored form appears immediately.
        form = savedInstanceState == null ? null : (Form) savedInstanceState.getParcelable("form");
        if (form == null) {
            Request formParamsRequest = getFormParamsRequest();
            if (formParamsRequest != null) {
                formParamsRequest.listener = new FormParamsListener(this);
                sendRequest(formParamsRequest);
            }
        }

        createForm();
        return view;
    }

    public abstract Request getFormParamsRequest();

    /**
     * Returns true only when it actually built the layout; the updating flag brackets the build so
     * isUpdatingForm reports true while controls are created.
     */
    public boolean createForm() {
        if (requestList.isEmpty() && formLayout.getChildCount() <= formLayout.validateFormPosition) {
            formLayout.setUpdating(true);
            createFormLayout();
            formLayout.setUpdating(false);
            return true;
        }
        return false;
    }

    /**
     * A NoPayAccountsException replaces the content with the empty state, showing the exception's
     * message.
     */
    public void createFormLayout() {
        try {
            formLayout.createForm(form, this);
            viewState.setContentShow();
        } catch (NoPayAccountsException e) {
            viewState.setEmptyShow(e.getMessage());
        }
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public boolean isUpdatingForm() {
        return formLayout.isUpdating;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putParcelable("form", form);
        out.putString("lastParamName", lastParamName);
    }

    /**
     * A null item clears the control and puts it into new-item mode. A SelectContragentItem counts
     * as selected only when its result type is CONTRAGENT, and any other non-null item always
     * counts as selected. The request-key tag is null for no item, "" for an item without an id,
     * and the id otherwise.
     */
    public void onItemClick(int viewId, SelectItem item) {
        View view = formLayout.findViewById(viewId);
        if (view instanceof SearchItemControl) {
            SearchItemControl control = (SearchItemControl) view;
            control.selectItem = item;
            control.isNewItemMode = item == null;
            control.isNewItemSelected = item instanceof SelectContragentItem ?
                    ((SelectContragentItem) item).searchResultType ==  SelectContragentItem.RESULT_TYPE.CONTRAGENT:
                    item != null;
            if (item instanceof SelectContragentItem)
                control.searchPayeeResultType = ((SelectContragentItem) item).searchResultType.name();
            control.value.setTag(R.id.tag_req_key, item == null ? null : item.id == null ? "" : item.id);
            control.value.setText(item == null ? null : item.getDisplayedValue(control.getContext()));

            // An unfocused field raises its change event at once, with skipValidation set so no
            // error is shown for it; a focused field only moves the cursor to the end of the new
            // text.
            if (!control.value.isFocused()) {
                control.skipValidation = true;
                control.onChangeEvent();
                control.skipValidation = false;
            } else {
                control.value.setSelection(control.value.getText().length());
            }
            control.hideError(false);
        }
    }

    public abstract Request getChangeEventRequest();

    @Override
    public boolean onChangeEvent(String reqKey, boolean showProgress) {
        lastParamName = reqKey;

        Request request = getChangeEventRequest();
        if (showProgress && form != null && request != null) {
            request.listener = new OnChangeEventListener(this);
            mRequestManager.execute(request);
            requestList.add(request);

            viewState.emptyHide();
            viewState.progressShow();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the children from last to first and validates every visible Validate child. lastHide
     * therefore ends as the failed child nearest the top, which receives focus.
     */
    public boolean validate() {
        boolean success = true, changedSuccess;
        View lastHide = null;
        for (int i = formLayout.getChildCount() - 1; i >= 0; i--) {
            View view = formLayout.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE && view instanceof Validate) {
                changedSuccess = ((Validate) view).validateByBtn();
                // Uses &= instead of short-circuit logic, so every control still runs
                // validateByBtn and shows its own error.
                success &= changedSuccess;
                if (!changedSuccess)
                    lastHide = view;
            }
        }
        if (lastHide != null) {
            lastHide.clearFocus();
            lastHide.requestFocus();
        }
        return success;
    }

    /**
     * The tag is what onClick later reads as the action. NONE disables the button, and a name of 0
     * leaves the current label unchanged.
     */
    public void setButtonAction(Action action) {
        sendButton.setTag(action);
        sendButton.setEnabled(action != Action.NONE);
        if(action.name != 0)
            sendButton.setText(action.name);
    }

    @Override
    public boolean showCustomErrorDialog(@NonNull CustomRequestException e, @NonNull Request request, int action) {
        // Codes 6 and 8 both rebuild the form from "saved_bundle_data" in the error details. The
        // toast appears only for code 6 when a form came back.
        if (e.errorCode == 6 || e.errorCode == 8) {//Data in form changed
            formLayout.clearForm();
            form = e.details.getParcelable("saved_bundle_data");

            if (form != null && e.errorCode == 6) {
                UiUtils.hideKeyboard(getActivity());
                Context context = getContext();
                // getContext is null once the fragment is detached, so the toast is skipped.
                if(context != null) {
                    Toast toast = Toast.makeText(context, R.string.data_form_changed, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }

            createForm();
            return true;
        } else {
            return super.showCustomErrorDialog(e, request, action);
        }
    }

    @Override
    public boolean stealNextAction(ValidateControl stealPrevious) {
        formLayout.focusedKey = stealPrevious.getReqKey();

        View view = formLayout.getFocusedChild();
        if (view instanceof ValidateControl) {
            return ((ValidateControl) view).changeEventOnFocusLosing();
        }
        return false;
    }

    /**
     * Handles a change-event response: shows content, clears the layout and rebuilds it from the
     * form under "json/paymentForm/", with a toast when a form was returned.
     */
    public static class OnChangeEventListener extends OverContentRequestListener<FormFragment> {

        public OnChangeEventListener(FormFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.viewState.setContentShow();
            fragment.formLayout.clearForm();
            fragment.form = bundle.getParcelable("json/paymentForm/");

            if (fragment.form != null) {
                UiUtils.hideKeyboard(fragment.getActivity());
                Context context = fragment.getContext();
                if(context != null) {
                    Toast toast = Toast.makeText(context, R.string.data_form_changed, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }

            fragment.createForm();
        }
    }

    /**
     * Handles the initial form-params response by storing the form and laying it out, with no
     * toast.
     */
    public static class FormParamsListener extends InsteadOfContentRequestListener<FormFragment> {

        public FormParamsListener(FormFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.form = bundle.getParcelable("json/paymentForm/");
            fragment.createForm();
        }
    }
}
