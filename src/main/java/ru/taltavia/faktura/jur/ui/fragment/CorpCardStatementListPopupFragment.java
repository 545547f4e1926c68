/*
 * Shows the statements of a single corporate card in a popup. onCreateView reads the card and
 * account from the arguments and adds a RecyclerView to the popup's content container. It then
 * observes a CorpCardStatementListViewModel built for that one account. On success it keeps only
 * the statements whose panTail equals the card's; on error it calls handleErrors. Clicking a row
 * opens CorpCardStatementPopupFragment with this popup's account.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.viewmodel.CorpCardStatementListViewModel;
import ru.taltavia.faktura.jur.model.viewmodel.CorpCardStatementsViewModelFactory;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;

/**
 * Popup listing the statements of one corporate card: those of the card's account whose card
 * number tail is the card's. Takes the same arguments as CorpCardPopupFragment.
 */
public class CorpCardStatementListPopupFragment extends PopupFragment implements CorpCardStatementsAdapter.ItemClickListener {

    public ViewState viewState;

    /**
     * The keys written here are the ones onCreateView reads back;
     * CorporateCardsFragmentCardClickListener fills the same keys for CorpCardPopupFragment.
     */
    public static CorpCardStatementListPopupFragment newInstance(CorporateCard card, Account account) {
        CorpCardStatementListPopupFragment fragment = new CorpCardStatementListPopupFragment();
        Bundle args = new Bundle();
        args.putParcelable("json/card/list", card);
        args.putParcelable("json/getAccounts", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The view state is created before the argument check, so getViewState returns a non-null
        // value even when the popup exits early.
        viewState = new ViewState(view, savedInstanceState, false);
        CorporateCard card = requireArguments().getParcelable("json/card/list");
        Account account = requireArguments().getParcelable("json/getAccounts");
        // With a missing card or account the popup stays bare: it gets no list, no view model and
        // no loading.
        if (card == null || account == null) {
            return view;
        }
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.recycler_view, content, false);
        content.addView(list);
        // Only the item click listener is supplied; the adapter's other two constructor arguments
        // are null here.
        CorpCardStatementsAdapter adapter = new CorpCardStatementsAdapter(this, null, null);
        list.setAdapter(adapter);

        // The factory gets a one-element list holding the card's account, and the view model is
        // scoped to this popup.
        CorpCardStatementListViewModel viewModel = new ViewModelProvider(this,
                new CorpCardStatementsViewModelFactory(Collections.singletonList(account)))
                .get(CorpCardStatementListViewModel.class);
        viewModel.statementsLiveData.observe(getViewLifecycleOwner(), resource -> {
            if (resource.status == Resource.Status.SUCCESS) {
                List<CorpCardStatement> cardStatements = new ArrayList<>();
                if (resource.data != null) {
                    for (CorpCardStatement statement : resource.data) {
                        // A card with a null panTail matches nothing, and a statement with a null
                        // panTail never matches, so either case ends in an empty list.
                        if (card.panTail != null && card.panTail.equals(statement.panTail)) {
                            cardStatements.add(statement);
                        }
                    }
                }
                adapter.statements = cardStatements;
                adapter.notifyDataSetChanged();
                // When nothing matches, an item_empty text reading no_documents is added to
                // content after the list.
                if (cardStatements.isEmpty()) {
                    TextView empty = (TextView) inflater.inflate(R.layout.item_empty, content, false);
                    empty.setText(R.string.no_documents);
                    content.addView(empty);
                }
            } else if (resource.status == Resource.Status.ERROR) {
                handleErrors(resource);
            }
        });
        return view;
    }

    /**
     * Opens the statement popup on top of this one.
     */
    @Override
    public void onDocumentOpen(CorpCardStatement statement) {
        CorpCardStatementPopupFragment popupFragment = new CorpCardStatementPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("statement_key", statement);
        // The account is passed on from this popup's own arguments, but under the singular key
        // "json/getAccount", not "json/getAccounts".
        bundle.putParcelable("json/getAccount", requireArguments().getParcelable("json/getAccounts"));
        popupFragment.setArguments(bundle);
        popupClick(popupFragment);
    }
}
