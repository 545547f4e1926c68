/*
 * Form screen for creating, answering, editing or copying a free document, built on the shared
 * form fragment. The arguments choose the mode: a document type id means a new document,
 * optionally a reply to prev_doc_key, while a parcelled FreeDoc with an action name means edit or
 * copy; getFormParamsRequest and onClick branch on the same arguments. After layout, the send
 * button's action follows the form's signatureAvailability. A click flushes the focused field's
 * pending change, validates, and sends a FreeDocSendRequest whose FreeDocSendListener carries
 * confirmation info. getChangeEventRequest returns null, so field edits never send a request.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.FreeDocSendRequest;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocTypeFormRequest;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.ConfirmationInfo;
import ru.taltavia.faktura.jur.model.FreeDoc;
import ru.taltavia.faktura.jur.model.FreeDocConfirmationInfo;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

public class FreeDocFormFragment extends ProductsFormFragment {

    /**
     * The document name comes from the partition argument, falling back to the FreeDoc's name and
     * then "". The previous-screen tag is FreeDocPopupFragment's simple name if such a fragment is
     * found by that tag, then FreeDocTypesFragment's, and otherwise this class's name. For
     * example, opened from the types list with no popup present, the tag is FreeDocTypesFragment.
     */
    public final RequestListener getConfirmListener(Action action) {
        String docName = getArguments() != null ?
                getArguments().getString("json/freedocuments/partition/types", null) :
                null;
        FreeDoc freeDoc = getFreeDoc();
        if (docName == null) {
            docName = freeDoc != null ? freeDoc.name : "";
        }
        FragmentManager fManager = getFragmentManager();
        String previousScreenTag;
        if (fManager != null) {
            previousScreenTag = FreeDocPopupFragment.class.getSimpleName();
            Fragment fragment = fManager.findFragmentByTag(previousScreenTag);
            if (fragment == null) {
                previousScreenTag = FreeDocTypesFragment.class.getSimpleName();
                fragment = fManager.findFragmentByTag(previousScreenTag);
                if (fragment == null) {
                    previousScreenTag = getClass().getSimpleName();
                }
            }
        } else {
            previousScreenTag = getClass().getSimpleName();
        }

        ConfirmationInfo freeDocConfirmInfo =
                new FreeDocConfirmationInfo(docName, action, previousScreenTag);
        return new FreeDocSendListener(this, freeDocConfirmInfo);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        toolbar.setTitle(R.string.free_doc_new_title);

        return view;
    }

    @Override
    public Request getFormParamsRequest() {
        Long freeDocTypeId = getFreeDocTypeId();
        if (freeDocTypeId != null) {
            // A type id means a new document, which takes priority over a FreeDoc argument.
            Request request = new GetFreeDocTypeFormRequest("json/freedocuments/new");
            request.appendParameter("documentTypeId", freeDocTypeId.longValue());
            return request;
        }

        FreeDoc freeDoc = getFreeDoc();
        if (freeDoc != null) {
            // EDIT uses the edit endpoint, and any other action, including a missing one, uses
            // copy.
            Request request = new GetFreeDocTypeFormRequest(Action.EDIT.equals(getAction()) ?
                    "json/freedocuments/edit" : "json/freedocuments/copy");
            request.appendParameter("documentId", freeDoc.id);
            return request;
        }

        return null;
    }

    @Override
    public void createFormLayout() {
        try {
            formLayout.createForm(form, this);
        } catch (NoPayAccountsException ignored) {
            // free documents don't need pay accounts
        }
        viewState.setContentShow();
        lastParamName = null;
        setButtonAction(form != null ? Action.getActionByAvailability(form.signatureAvailability) : Action.NONE);
    }

    @Override
    public Request getChangeEventRequest() {
        return null;
    }

    @Override
    public void onClick(View v) {
        UiUtils.hideKeyboard(getActivity());

        // A focused field that still has a pending change raises it first; when that starts a
        // request, the click stops here.
        View child = formLayout.getFocusedChild();
        if (child instanceof ValidateControl) {
            ValidateControl validateControl = (ValidateControl) child;
            lastParamName = validateControl.getReqKey();
            if (validateControl.changeEventOnFocusLosing())
                return;
        }
        boolean validated = validate();
        if (!validated)
            return;

        Action action = (Action) v.getTag();
        // Nothing is sent until the form is loaded or while a request is listed in requestList, so
        // repeated clicks while a request is listed send nothing.
        if(form != null && requestList.isEmpty()) {
            boolean editMode = Action.EDIT.equals(getAction());
            Long freeDocTypeId = getFreeDocTypeId();
            // The two branches are independent ifs; with the arguments from this class's factory
            // methods, only one of them applies.
            if (freeDocTypeId != null) {
                // saveToDocId is set only for replies created by newAnswerInstance.
                Long saveToDocId = getArguments() != null && getArguments().containsKey("prev_doc_key") ?
                        getArguments().getLong("prev_doc_key") : null;
                Request request =
                        new FreeDocSendRequest(formLayout, action, freeDocTypeId, null, saveToDocId);
                request.listener = getConfirmListener(action);
                sendRequest(request);
            }
            FreeDoc freeDoc = getFreeDoc();
            if (freeDoc != null) {
                // The type id comes from the loaded form. Edit passes the document's id, while
                // copy passes null for it.
                Request request = new FreeDocSendRequest(formLayout, action, form.documentTypeId, editMode ? freeDoc.id : null, null);
                request.listener = getConfirmListener(action);
                sendRequest(request);
            }
        }
    }

    public final Long getFreeDocTypeId() {
        // containsKey makes a missing type id read as null rather than 0.
        return getArguments() != null && getArguments().containsKey("json/freedocuments/new") ?
                getArguments().getLong("json/freedocuments/new") :
                null;
    }

    public final FreeDoc getFreeDoc() {
        return getArguments() != null ?
                (FreeDoc) getArguments().getParcelable("json/freedocuments/view") :
                null;
    }

    public final Action getAction() {
        // Null when there are no arguments; otherwise whatever getActionByName returns for the
        // stored name.
        return getArguments() != null ? Action.getActionByName(getArguments().getString("action_key")) : null;
    }

    @Override
    public boolean areNoPayAccountsForbidden() {
        return false;
    }

    @Override
    public void onAccountsLoaded(int action) {
        createForm();
    }

    /**
     * Arguments for a new document of the given type, shown under the given partition name.
     */
    public static Fragment newInstance(long freeDocTypeId, String partName) {
        Fragment fragment = new FreeDocFormFragment();
        Bundle args = new Bundle();
        args.putLong("json/freedocuments/new", freeDocTypeId);
        args.putString("json/freedocuments/partition/types", partName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as a new document, plus prev_doc_key, which onClick passes as the document to save to.
     */
    public static Fragment newAnswerInstance(long freeDocTypeId, long prevDocId, String partName) {
        Fragment fragment = new FreeDocFormFragment();
        Bundle args = new Bundle();
        args.putLong("json/freedocuments/new", freeDocTypeId);
        args.putString("json/freedocuments/partition/types", partName);
        args.putLong("prev_doc_key", prevDocId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments for edit or copy, with the action stored by its enum name for getAction.
     */
    public static Fragment newInstance(FreeDoc freeDoc, Action action){
        Fragment fragment = new FreeDocFormFragment();
        Bundle args = new Bundle();
        args.putParcelable("json/freedocuments/view", freeDoc);
        args.putString("action_key", action.name());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On a successful send, it reads the confirmed action name from "saved_bundle_data" and stores
     * it in the fragment arguments as confirmed_action_key. It then updates the confirmation
     * info's action and broadcasts a local "UPDATE" intent before the base listener handles the
     * bundle.
     */
    public static class FreeDocSendListener extends ConfirmationRequestListener<DataDroidFragment> {

        public FreeDocSendListener(DataDroidFragment fragment, ConfirmationInfo confirmationInfo) {
            super(fragment, confirmationInfo);
        }

        @Override
        public void setBundle(Bundle bundle) {

            String actionName = bundle.getString("saved_bundle_data");
            Bundle fragmentArgs = fragment.getArguments();
            if (fragmentArgs != null)
                fragmentArgs.putString("confirmed_action_key", actionName);

            confirmationInfo.action = Action.getActionByName(actionName);

            LocalBroadcastManager bManager =
                    LocalBroadcastManager.getInstance(CoreApp.getAppContext());
            bManager.sendBroadcast(new Intent("UPDATE"));

            super.setBundle(bundle);
        }
    }
}
