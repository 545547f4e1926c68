/*
 * Builds the new-document screen: a row of saved templates, the groups of free-form documents the
 * user can create, and the list of payment types. onCreateView wires the views, then sends a
 * template request and, when BanksHelper allows it, a free-document group request. Each request
 * listener stores its list on the fragment and calls showContent, which fills the adapters only
 * once requestList is empty or a request has failed. Payment-type taps land in onClick and
 * free-document group taps in openFreeDoc, and both open the next fragment through innerClick.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocGroupsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetTemplateListRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.model.Template;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocCreateAdapter;
import ru.taltavia.faktura.jur.ui.adapter.PaymentTypeAdapter;
import ru.taltavia.faktura.jur.ui.adapter.TemplateAdapter;
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class NewDocumentFragment extends PreloadAccountsFragment implements View.OnClickListener {

    public ViewState viewState;
    public BottomNavigationLayout bottomNavigation;
    /**
     * Filled by TemplateRequestListener; while it is still null, showContent hides the template
     * section.
     */
    public ArrayList<Template> templates;
    /**
     * Filled by FreeDocGroupRequestListener and left null when free documents are not allowed.
     * showContent prunes empty groups from this very list, so the adapter built from it and
     * openFreeDoc's indices line up.
     */
    public ArrayList<FreeDocGroup> freeDocs;

    public View templatesButton;
    public View templatesHeader;
    public RecyclerView templatesView;

    public View freeDocsHeader;
    public RecyclerView freeDocsView;
    public RecyclerView paymentsView;

    /**
     * Left empty: this screen does nothing with the account list it is given.
     */
    @Override
    public void setAccounts(AccountList accounts) {}

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold a PaymentType, or the cast or name() call fails. The
        // enum constant's name is passed to TransferFragment as a string under "type_key".
        PaymentType type = (PaymentType) v.getTag();
        Fragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        args.putString("type_key", type.name());
        fragment.setArguments(args);
        innerClick(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create, container, false);
        bottomNavigation = (BottomNavigationLayout) view.findViewById(R.id.bottom_navigation);
        bottomNavigation.setSelectedItemId(R.id.menu_new_document);
        AppUtils.applyBottomInset(bottomNavigation);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppUtils.applyTopInset(toolbar);
        AppCompatSpinner spinner = (AppCompatSpinner) toolbar.findViewById(R.id.org_spinner);
        UiUtils.setupClientSpinner(spinner, this, R.id.menu_new_document);

        // The view state covers the whole inflated layout and uses empty_access as its empty-state
        // image.
        this.viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_access);
        this.templatesView = (RecyclerView) view.findViewById(R.id.templates_list);
        this.templatesHeader = view.findViewById(R.id.templates_group);
        this.templatesButton = view.findViewById(R.id.templates_all);
        // The "all templates" button opens the list of all templates with its search.
        this.templatesButton.setOnClickListener(new NewDocumentTemplateSearchListener(this));
        this.freeDocsHeader = view.findViewById(R.id.free_docs_title);
        this.freeDocsView = (RecyclerView) view.findViewById(R.id.free_docs_list);
        // Nested scrolling is turned off for both lower lists so they do not scroll on their own
        // inside the screen.
        this.freeDocsView.setNestedScrollingEnabled(false);
        this.paymentsView = (RecyclerView) view.findViewById(R.id.payment_type_list);
        this.paymentsView.setNestedScrollingEnabled(false);

        Request request = new GetTemplateListRequest();
        request.listener = new TemplateRequestListener(this);
        // The template list is always requested, and its listener triggers showContent.
        sendRequest(request);
        // Without this permission freeDocs stays null, so showContent hides the free-document
        // header and list.
        if (BanksHelper.isCanCreateFreeDoc()) {
            Request docRequest = new GetFreeDocGroupsRequest();
            docRequest.listener = new FreeDocGroupRequestListener(this);
            sendRequest(docRequest);
        }

        AppUtils.openShortcut(this);
        return view;
    }

    @Override
    public void showContent(Bundle bundle) {
        // Rendering runs only when requestList is empty or one of its requests failed. If entries
        // remain and none failed, this call skips straight to notifying the activity below.
        if (requestList.isEmpty() || hasFailedRequests()) {
            viewState.setContentShow();
            paymentsView.setAdapter(new PaymentTypeAdapter(PaymentType.values(),
                    new NewDocumentFragmentPaymentTypeListener(this)));

            // Null and empty lists are treated alike: the header is hidden and no template adapter
            // is set.
            boolean hasTemplates = templates != null && templates.size() > 0;
            if (hasTemplates) {
                templatesView.setAdapter(new TemplateAdapter(templates, R.layout.item_template_horizontal,
                        new NewDocumentTemplateClickListener(this)));
                // The "all" button appears only for more than three templates: 4 templates make it
                // visible, 3 hide it.
                templatesButton.setVisibility(templates.size() > 3 ? View.VISIBLE : View.GONE);
            }
            templatesHeader.setVisibility(hasTemplates ? View.VISIBLE : View.GONE);

            boolean hasFreeDocs = freeDocs != null && freeDocs.size() > 0;
            if (hasFreeDocs) {
                // groups is the same list object as freeDocs, so the removals below change
                // freeDocs too. That keeps freeDocs.get(position) in openFreeDoc pointing at the
                // group the adapter shows.
                final ArrayList<FreeDocGroup> groups = freeDocs;
                // Groups without any creatable document types are not shown
                Iterator<FreeDocGroup> iterator = groups.iterator();
                while (iterator.hasNext()) {
                    FreeDocGroup group = iterator.next();
                    ArrayList<FreeDocType> types = group.types;
                    boolean isEmpty = types == null || types.isEmpty();
                    if (isEmpty) {
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that a list remove inside this loop would raise.
                        iterator.remove();
                    }
                }
                // A click opens the tapped group through openFreeDoc.
                freeDocsView.setAdapter(new FreeDocCreateAdapter(groups,
                        new NewDocumentFragmentFreeDocClickListener(this)));
            }
            freeDocsHeader.setVisibility(hasFreeDocs ? View.VISIBLE : View.GONE);
            freeDocsView.setVisibility(hasFreeDocs ? View.VISIBLE : View.GONE);
            // The bottom navigation listener is attached only on a rendering pass.
            bottomNavigation.setListener(new NewDocumentNavigationListener(this));
        }
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.onFirstPageLoaded(false);
        }
    }

    /**
     * Opens the free document group at position in freeDocs: the form of its only type, or the
     * list of its types.
     */
    public static void openFreeDoc(NewDocumentFragment fragment, int position) {
        // Relies on the pruning in showContent: the group at position has a non-null, non-empty
        // types list.
        ArrayList<FreeDocType> types = fragment.freeDocs.get(position).types;
        // A single type skips the chooser. A group with types [A] opens A's form by id and name,
        // while [A, B] hands both to FreeDocTypesFragment under the same key the group response
        // uses.
        if (types.size() == 1) {
            fragment.innerClick(FreeDocFormFragment.newInstance(types.get(0).id, types.get(0).name));
        } else {
            Fragment typesFragment = new FreeDocTypesFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("json/freedocuments/groups/creatableTypes", types);
            typesFragment.setArguments(args);
            fragment.innerClick(typesFragment);
        }
    }

    public static class TemplateRequestListener extends InsteadOfContentRequestListener<NewDocumentFragment> {

        public TemplateRequestListener(NewDocumentFragment activity) {
            super(activity, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // A response that arrives after the fragment has left its activity is dropped, so
            // neither templates nor the views are touched.
            if (fragment.getActivity() == null) {
                return;
            }

            // getParcelableArrayList yields null when the key is missing, and showContent treats
            // that as having no templates.
            fragment.templates = bundle.getParcelableArrayList("json/template/getUserPaymentTemplate");
            fragment.showContent(null);
        }
    }

    public static class FreeDocGroupRequestListener extends InsteadOfContentRequestListener<NewDocumentFragment> {

        public FreeDocGroupRequestListener(NewDocumentFragment activity) {
            super(activity, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Stores the groups and re-renders through the same requestList check as the template
            // response.
            fragment.freeDocs = bundle.getParcelableArrayList("json/freedocuments/groups/creatableTypes");
            fragment.showContent(null);
        }
    }
}
