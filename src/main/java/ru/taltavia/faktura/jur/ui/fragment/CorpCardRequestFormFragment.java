/*
 * Shows the corporate card request form. The form is built once accounts load, and the server
 * requests for form parameters and field change events both carry the key of the field last left.
 * The save button is hidden, so submission goes through onClick, which validates the form and
 * sends a card statement request with a confirmation listener.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.CardStatementSendRequest;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardRequestForm;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CardStatementConfirmationInfo;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class CorpCardRequestFormFragment extends ProductsFormFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        toolbar.setTitle(R.string.corp_card_request);
        saveButton.setVisibility(View.GONE);
        return ret;
    }

    @Override
    public void onAccountsLoaded(int accountsId) {
        createForm();
    }

    @Override
    public boolean areNoPayAccountsForbidden() {
        return false;
    }

    @Override
    public void createFormLayout() {
        // Missing pay accounts are not treated as an error here: the exception is swallowed and
        // the content is shown with whatever the form built.
        try {
            formLayout.createForm(form, this);
        } catch (NoPayAccountsException ignored) {
        }
        viewState.setContentShow();
        // Clearing the key after building means the next parameters request names no field until
        // the user leaves one.
        lastParamName = null;
    }

    @Override
    public Request getFormParamsRequest() {
        // Both requests are the same kind and differ only in what lastParamName holds when they
        // are made.
        return new GetCorpCardRequestForm(formLayout, lastParamName);
    }

    @Override
    public Request getChangeEventRequest() {
        return new GetCorpCardRequestForm(formLayout, lastParamName);
    }

    @Override
    public void onAccountChanged(Account account) {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        // Every click ends up here regardless of the view's id.
        UiUtils.hideKeyboard(getActivity());
        // The focused field's key is stored first so a change event raised on losing focus names
        // it; if changeEventOnFocusLosing returns true, the click stops here without submitting.
        View focusedView = formLayout.getFocusedChild();
        if (focusedView instanceof ValidateControl) {
            ValidateControl control = (ValidateControl) focusedView;
            lastParamName = control.getReqKey();
            if (control.changeEventOnFocusLosing()) return;
        }

        // Only a form that passes validation is sent; the listener receives this fragment and a
        // confirmation info for card statements.
        if (validate()) {
            Request request = new CardStatementSendRequest(formLayout);
            request.listener = new ConfirmationRequestListener<DataDroidFragment>(
                    this, new CardStatementConfirmationInfo()) {
            };
            sendRequest(request);
        }
    }
}
