/*
 * Shows one free-form document in a popup: the summary comes from the arguments, and the detailed
 * info is either restored from saved state or fetched by a request whose listener fills the view.
 * showFreeDocInfo fills the property rows, the status history, the related-document links, the
 * attached file row and the action buttons, and onClick routes each of them to form, list or
 * type-picker fragments, or to send, sign or delete requests. Saving the attachment is a chain: a
 * URL request, whose listener opens the system save dialog; then a local broadcast with action
 * c_d_a and a uri extra, which the inner receiver turns into a download request; and finally a
 * snackbar offering to open the file. The receiver is registered in onCreateView and unregistered
 * in onDestroyView.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.DownloadFile;
import ru.taltavia.faktura.jur.api.network.request.FreeDocSendRequest;
import ru.taltavia.faktura.jur.api.network.request.GetFileUrlRequest;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocInfoRequest;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.FileInfo;
import ru.taltavia.faktura.jur.model.FreeDoc;
import ru.taltavia.faktura.jur.model.FreeDocConfirmationInfo;
import ru.taltavia.faktura.jur.model.FreeDocField;
import ru.taltavia.faktura.jur.model.FreeDocInfo;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.model.PaymentStateGroup;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.ui.view.StateView;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.FileUtils;
import ru.taltavia.faktura.jur.utils.PermissionUtilsHost;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

public class FreeDocPopupFragment extends PopupFragment implements PermissionUtilsHost {

    /**
     * Summary taken from the arguments. Its id keys every request here, its name, number and date
     * head the popup, and its isEditable, isCopyable and state flags decide which action buttons
     * appear.
     */
    public FreeDoc freeDoc;
    /**
     * Detailed info. It is null until FreeDocInfoListener stores it or saved state restores it.
     * GetFileUrlListener later fills its file, and DownloadFileListener fills that file's uri.
     */
    public FreeDocInfo freeDocInfo;
    public ViewState viewState;
    /**
     * Assigned only inside showFreeDocInfo, so it stays null until the info has been shown once.
     */
    public ExpandableLayout stateList;
    public ViewGroup actionsView;
    /**
     * Kept in a field so onDestroyView can unregister the same instance that onCreateView
     * registered.
     */
    public CreateDocumentReceiver receiver;

    @Override
    public androidx.fragment.app.Fragment getFragment() {
        return this;
    }

    /**
     * Adds rows depth-first, so each field's row comes before its children's rows. For example, A
     * with children B and C, followed by D, gives rows A, B, C, D. A null list, at any depth, adds
     * nothing.
     */
    public static void addPropsFromFields(PropsHelper helper, ArrayList<FreeDocField> fields) {
        if (fields == null) {
            return;
        }
        for (FreeDocField field : fields) {
            helper.addPropsView(field.name, field.value);
            if (field.fields != null) {
                addPropsFromFields(helper, field.fields);
            }
        }
    }

    public FreeDocPopupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the same argument key that the list bundles built in onClick use for their
        // document arrays.
        freeDoc = getArguments() != null ? getArguments().getParcelable("json/freedocuments/groups/creatableTypes") : null;

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // content is the container supplied by the base popup view, so later lookups search it
        // rather than view.
        inflater.inflate(R.layout.fragment_popup_free_doc, content);

        actionsView = content.findViewById(R.id.actions);

        viewState = new ViewState(view, savedInstanceState, false);

        String title = freeDoc.name, num = freeDoc.number, date = freeDoc.date;
        ((TextView) content.findViewById(R.id.title)).setText(title);
        ((TextView) content.findViewById(R.id.date)).setText(getString(R.string.payment_from_date, num, date));

        // Restoring the info here lets the branch below skip the network request after recreation.
        if (savedInstanceState != null) {
            freeDocInfo = savedInstanceState.getParcelable("json/freedocuments/view");
        }

        if (freeDocInfo != null) {
            showFreeDocInfo();
        } else {
            Request request = new GetFreeDocInfoRequest(freeDoc.id);
            request.listener = new FreeDocInfoListener(this);
            sendRequest(request);
        }

        // The receiver is registered on the application context through LocalBroadcastManager, so
        // only in-app broadcasts with action c_d_a reach it.
        receiver = new CreateDocumentReceiver();
        IntentFilter intentFilter = new IntentFilter("c_d_a");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(CoreApp.getAppContext()).registerReceiver(receiver, intentFilter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; without it the old receiver would keep a
        // reference to a destroyed fragment.
        LocalBroadcastManager.getInstance(CoreApp.getAppContext()).unregisterReceiver(receiver);
    }

    /**
     * Stores the loaded info first, because showFreeDocInfo returns early while freeDocInfo is
     * null.
     */
    public static class FreeDocInfoListener extends OverContentRequestListener<FreeDocPopupFragment> {

        public FreeDocInfoListener(FreeDocPopupFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle b) {
            fragment.freeDocInfo = b.getParcelable("json/freedocuments/view");
            fragment.showFreeDocInfo();
        }
    }

    /**
     * Puts the returned file into freeDocInfo, then opens the system save dialog. The file name is
     * the suggested title and also sets the MIME type. The dialog is started on the activity with
     * request code 1001, so the result goes to MainActivity rather than to this fragment. If the
     * URL is still null afterwards, nothing else happens.
     */
    public static class GetFileUrlListener extends OverContentRequestListener<FreeDocPopupFragment> {

        public GetFileUrlListener(FreeDocPopupFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle b) {
            MainActivity activity = (MainActivity) fragment.getActivity();
            if (activity == null || fragment.freeDocInfo == null) {
                return;
            }

            FileInfo file = b.getParcelable("json/attachments/getUrl");
            fragment.freeDocInfo.file = file;

            if (fragment.freeDocInfo.getFileUrl() == null) {
                return;
            }

            String fileName = fragment.freeDocInfo.getFileName();
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(FileUtils.getMimeType(fileName));
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            activity.startActivityForResult(intent, 1001);
        }
    }

    /**
     * Non-static, so it reads this fragment's current freeDocInfo. It ignores broadcasts while the
     * fragment is not added. A download starts only when both the picked uri and the file URL are
     * present.
     */
    public class CreateDocumentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded() || !"c_d_a".equals(intent.getAction())) {
                return;
            }
            Uri uri = intent.getParcelableExtra("uri");

            String url = freeDocInfo != null ? freeDocInfo.getFileUrl() : null;
            if (uri == null || url == null) {
                return;
            }
            Request request = new DownloadFile(freeDocInfo.getFileName(), url, uri);
            request.listener = new DownloadFileListener(FreeDocPopupFragment.this);
            sendRequest(request);
        }
    }

    /**
     * Used through PermissionUtilsHost together with getDeniedText. action() starts the same URL
     * request that the file row sends when no URL is known yet.
     */
    @Override
    public String getPermission() {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    @Override
    public int getDeniedText() {
        return R.string.perm_storage;
    }

    @Override
    public void action() {
        Request request = new GetFileUrlRequest(freeDoc.id);
        request.listener = new GetFileUrlListener(this);
        sendRequest(request);
    }

    /**
     * Stores the saved uri on freeDocInfo.file, so the next click on the file row opens it
     * directly instead of requesting the URL again. The snackbar is anchored to the activity's
     * content_frame and has an open action.
     */
    public static class DownloadFileListener extends OverContentRequestListener<FreeDocPopupFragment> {

        public DownloadFileListener(FreeDocPopupFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle b) {
            MainActivity activity = (MainActivity) fragment.getActivity();
            Uri uri = b.getParcelable("uri");
            if (activity == null || fragment.freeDocInfo == null || uri == null) {
                return;
            }
            if (fragment.freeDocInfo.file != null) {
                fragment.freeDocInfo.file.uri = uri;
            }

            String text = activity.getString(R.string.file_downloaded, fragment.freeDocInfo.getFileName());
            Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.content_frame), text, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.open, v -> AppUtils.viewDocument(activity, uri, fragment.freeDocInfo.getFileName()));
            snackbar.show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the permission results to FileUtils along with this host.
        FileUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Wraps the document name, the action and this class's simple name into the confirmation info,
     * and reuses FreeDocFormFragment's send listener to handle the reply.
     */
    public final RequestListener getConfirmListener(Action action) {
        FreeDocConfirmationInfo confirmationInfo = new FreeDocConfirmationInfo(freeDoc.name, action, getClass().getSimpleName());
        return new FreeDocFormFragment.FreeDocSendListener(this, confirmationInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                innerClick(FreeDocFormFragment.newInstance(freeDoc, Action.EDIT));
                break;
            case R.id.copy:
                innerClick(FreeDocFormFragment.newInstance(freeDoc, Action.COPY));
                break;
            case R.id.send: {
                // Send and sign share FreeDocSendRequest and differ only in the Action passed and
                // the matching confirm listener.
                Request request = new FreeDocSendRequest(Action.SEND, Long.valueOf(freeDoc.id));
                request.listener = getConfirmListener(Action.SEND);
                sendRequest(request);
            }
            break;
            case R.id.sign: {
                Request request = new FreeDocSendRequest(Action.SIGN, Long.valueOf(freeDoc.id));
                request.listener = getConfirmListener(Action.SIGN);
                sendRequest(request);
            }
            break;
            case R.id.delete: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.free_doc_delete_warning);
                // Deletion runs only after the user confirms; the result comes back to this popup.
                builder.setPositiveButton(R.string.action_delete, new FreeDocDeleteConfirmListener(this));
                builder.setNegativeButton(R.string.negative, null);
                builder.show();
            }
            break;
            // Related documents open only when the arguments set fromGroups. The incoming and
            // outgoing lists that getDocsByIds searches come from the same arguments. Otherwise
            // the click does nothing.
            case R.id.source_doc:
                if (openRelatedDocs()) {
                    // The single source id is wrapped in an array so the lookup shared with
                    // answered_docs can be reused.
                    ArrayList<FreeDoc> docs = getDocsByIds(new long[]{freeDocInfo.sourceDocumentId});
                    androidx.fragment.app.Fragment fragment = new FreeDocListFragment();
                    Bundle b = new Bundle();
                    b.putParcelableArrayList("json/freedocuments/groups/creatableTypes", docs);
                    b.putInt("TITLE_KEY", R.string.free_doc_source_doc);
                    fragment.setArguments(b);
                    innerClick(fragment);
                }
                break;
            case R.id.answered_docs:
                if (openRelatedDocs()) {
                    ArrayList<FreeDoc> docs = getDocsByIds(freeDocInfo.answeredDocumentIds);
                    androidx.fragment.app.Fragment fragment = new FreeDocListFragment();
                    Bundle b = new Bundle();
                    b.putParcelableArrayList("json/freedocuments/groups/creatableTypes", docs);
                    b.putInt("TITLE_KEY", R.string.free_doc_answered_docs);
                    fragment.setArguments(b);
                    innerClick(fragment);
                }
                break;
            case R.id.answer:
                // With exactly one answer type the form opens directly. Otherwise the type picker
                // gets prev_doc_key, which makes it title itself as an answer.
                ArrayList<FreeDocType> types = freeDocInfo.answerDocumentTypes;
                if (types.size() == 1) {
                    FreeDocType type = types.get(0);
                    innerClick(FreeDocFormFragment.newAnswerInstance(type.id, freeDoc.id, type.name));
                } else {
                    androidx.fragment.app.Fragment fragment = new FreeDocTypesFragment();
                    Bundle b = new Bundle();
                    b.putParcelableArrayList("json/freedocuments/groups/creatableTypes", types);
                    b.putLong("prev_doc_key", freeDoc.id);
                    fragment.setArguments(b);
                    innerClick(fragment);
                }
                break;
            case R.id.state_view:
                // Toggles only when history rows were added, which showFreeDocInfo does only when
                // there is more than one state.
                if (stateList.getChildCount() > 0) {
                    stateList.toggle();
                    AnimUtils.rotate(v.findViewById(R.id.arrow_state), !stateList.isExpanded, 300L);
                }
                break;
            case R.id.file_view:
                // Three cases. With no info or no URL, the URL request starts, which leads to the
                // save dialog. With a URL and a saved uri, the file opens. With a URL but no uri,
                // nothing happens.
                Uri uri = freeDocInfo != null && freeDocInfo.file != null ? freeDocInfo.file.uri : null;
                if (freeDocInfo == null || freeDocInfo.getFileUrl() == null) {
                    Request request = new GetFileUrlRequest(freeDoc.id);
                    request.listener = new GetFileUrlListener(this);
                    sendRequest(request);
                } else if (uri != null) {
                    AppUtils.viewDocument(getActivity(), uri, freeDocInfo.getFileName());
                }
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Searches the incoming list first and then the outgoing list, so results follow list order
     * rather than id order. Ids found in neither list are skipped, and a document present in both
     * lists is added twice. For example, ids {5, 9} with incoming [9, 3] and outgoing [5] give [9,
     * 5].
     */
    public final ArrayList<FreeDoc> getDocsByIds(long[] ids) {
        ArrayList<FreeDoc> docs = new ArrayList<>();

        ArrayList<FreeDoc> in = getArguments() != null ? getArguments().getParcelableArrayList("incoming") : null;
        if (in != null) {
            for (FreeDoc doc : in) {
                long id = doc.id;
                for (long i : ids) {
                    if (id == i) {
                        docs.add(doc);
                        break;
                    }
                }
            }
        }

        ArrayList<FreeDoc> out = getArguments() != null ? getArguments().getParcelableArrayList("outgoing") : null;
        if (out != null) {
            for (FreeDoc doc : out) {
                long id = doc.id;
                for (long i : ids) {
                    if (id == i) {
                        docs.add(doc);
                        break;
                    }
                }
            }
        }

        return docs;
    }

    public final boolean openRelatedDocs() {
        return getArguments() != null && getArguments().getBoolean("fromGroups", false);
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    /**
     * Saving the info lets onCreateView show it again after recreation without a new request.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (freeDocInfo != null) {
            outState.putParcelable("json/freedocuments/view", freeDocInfo);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (stateList != null) {
            // Rotates with zero duration so the arrow matches the restored expansion without
            // animating.
            AnimUtils.rotate(content.findViewById(R.id.arrow_state), stateList.isExpanded, 0L);
        }
    }

    @Override
    public void addProgress() {
        // Skips the base progress until the info has loaded.
        if (freeDocInfo != null) {
            super.addProgress();
        }
    }

    /**
     * Fills the popup from freeDocInfo and ends by switching viewState to content. It can run
     * again after a restore, from onCreateView.
     */
    public final void showFreeDocInfo() {
        if (freeDocInfo == null) {
            return;
        }

        PropsHelper helper = new PropsHelper(content.findViewById(R.id.other_info));

        helper.addPropsView(R.string.free_doc_sender, freeDocInfo.content != null ? freeDocInfo.content.sender : null);
        helper.addPropsView(R.string.free_doc_recipient, freeDocInfo.content != null ? freeDocInfo.content.recipient : null);

        addPropsFromFields(helper, freeDocInfo.content != null && freeDocInfo.content.content != null ? freeDocInfo.content.content.fields : null);

        StateView state = content.findViewById(R.id.state);
        stateList = content.findViewById(R.id.state_list);

        // Reverse a copy so the saved info keeps its original order when shown again
        ArrayList<State> states = new ArrayList<>(freeDocInfo.states);
        Collections.reverse(states);
        // After reversing, the last entry of states becomes the headline and the rest fill the
        // expandable list. For example, [A, B, C] gives headline C, then list rows B and A.
        state.setState(states.get(0));
        if (states.size() > 1) {
            content.findViewById(R.id.state_view).setOnClickListener(this);
            content.findViewById(R.id.arrow_state).setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(stateList.getContext());
            for (int i = 1; i < states.size(); i++) {
                inflater.inflate(R.layout.item_state, stateList);
                // Inflating into stateList attaches the new row and returns the parent, so the row
                // is fetched as the last child.
                StateView stateView = (StateView) stateList.getChildAt(stateList.getChildCount() - 1);
                stateView.setState(states.get(i));
            }
        }

        long sourceDocumentId = freeDocInfo.sourceDocumentId;
        content.findViewById(R.id.source_doc).setOnClickListener(this);
        // A source document exists only when the id is positive; zero or below hides the row.
        content.findViewById(R.id.source_doc).setVisibility(sourceDocumentId > 0 ? View.VISIBLE : View.GONE);

        View answeredDocs = content.findViewById(R.id.answered_docs);
        long[] ids = freeDocInfo.answeredDocumentIds;
        if (ids != null && ids.length > 0) {
            answeredDocs.setVisibility(View.VISIBLE);
            answeredDocs.setOnClickListener(this);
            ((TextView) answeredDocs.findViewById(R.id.count)).setText(String.valueOf(ids.length));
        }

        View fileView = content.findViewById(R.id.file_view);
        if (!TextUtils.isEmpty(freeDocInfo.getFileName())) {
            ((TextView) fileView.findViewById(R.id.value)).setText(freeDocInfo.getFileName());
            fileView.setVisibility(View.VISIBLE);
            fileView.setOnClickListener(this);
        }

        // Incoming documents offer only the answer button; other documents get edit, copy, send or
        // sign, and delete.
        boolean income = freeDocInfo.header != null && freeDocInfo.header.isIncome;
        if (income) {
            boolean showAnswerButton = freeDocInfo.answerDocumentTypes != null && !freeDocInfo.answerDocumentTypes.isEmpty();
            actionsView.findViewById(R.id.answer).setVisibility(showAnswerButton ? View.VISIBLE : View.GONE);
            actionsView.findViewById(R.id.answer).setOnClickListener(this);
        } else {
            actionsView.findViewById(R.id.edit).setVisibility(freeDoc.isEditable ? View.VISIBLE : View.GONE);
            actionsView.findViewById(R.id.edit).setOnClickListener(this);
            actionsView.findViewById(R.id.copy).setVisibility(freeDoc.isCopyable ? View.VISIBLE : View.GONE);
            actionsView.findViewById(R.id.copy).setOnClickListener(this);
            // A single action comes from signatureAvailability, so at most one of send and sign is
            // visible.
            Action bottomAction = Action.getActionByAvailability(freeDocInfo.signatureAvailability);
            actionsView.findViewById(R.id.send).setVisibility(Action.SEND.equals(bottomAction) ? View.VISIBLE : View.GONE);
            actionsView.findViewById(R.id.send).setOnClickListener(this);
            actionsView.findViewById(R.id.sign).setVisibility(Action.SIGN.equals(bottomAction) ? View.VISIBLE : View.GONE);
            actionsView.findViewById(R.id.sign).setOnClickListener(this);
            // Delete needs both the READY state code and an editable document.
            boolean canDelete = PaymentStateGroup.READY.equals(freeDoc.state.getCode());
            actionsView.findViewById(R.id.delete).setVisibility(canDelete && freeDoc.isEditable ? View.VISIBLE : View.GONE);
            actionsView.findViewById(R.id.delete).setOnClickListener(this);
        }

        // Posted so the check runs after layout, when canScrollVertically reflects the newly added
        // rows.
        scrollingView.post(this::updateDivider);

        viewState.setContentShow();
    }

    /**
     * The divider above the actions is shown only while the content can still scroll under them.
     */
    public final void updateDivider() {
        View divider = content.findViewById(R.id.divider);
        if (divider != null) {
            // The direction 1 asks whether the view can still scroll downward.
            divider.setVisibility(scrollingView.canScrollVertically(1) ? View.VISIBLE : View.GONE);
        }
    }
}
