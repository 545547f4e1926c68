/*
 * Runs a full-screen server search in which the user picks one item for a form control, then hands
 * the choice back as a fragment result. The toolbar's SearchView supplies the query, and every
 * text change is passed to the inherited onSearchTextChanged. The request built by getRequest
 * reports through SearchRequestListener, which stores the returned items and calls
 * onContentChanged so the adapter rebinds. Picked items are appended to a recent list kept as JSON
 * in shared preferences, keyed by the search URL. URL, hint and control id come from the arguments
 * set in newInstance; without arguments, empty strings or -1 are used.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.SearchRequest;
import ru.taltavia.faktura.jur.model.SearchType;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.SearchByServerAdapter;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class SearchItemFragment
        extends SearchByServerFragment
        implements MenuItem.OnActionExpandListener {

    /**
     * Set in onCreateView from the toolbar's action view; until then getSearchString treats the
     * null as an empty query.
     */
    public SearchView searchView;
    /**
     * Latest server result, written only by SearchRequestListener; null before the first response,
     * which the adapter counts as zero rows.
     */
    public ArrayList<SelectItem> items;

    /**
     * The type is stored by enum name because onCreateView restores it with SearchType.valueOf. A
     * page name extra is set only for CONTRAGENT and BANK.
     */
    public static SearchItemFragment newInstance(String url, String name, SearchType type, int controlId) {
        SearchItemFragment fragment = new SearchItemFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("n", name);
        arguments.putString("type", type.name());
        arguments.putInt("controlId", controlId);
        if (type == SearchType.CONTRAGENT) {
            fragment.setPageNameExtra("directory-contractors-payment-page", null);
        } else if (type == SearchType.BANK) {
            fragment.setPageNameExtra("directory-banks-page", null);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Toolbar menu clicks are routed through the fragment's own onOptionsItemSelected.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyBottomInset(view.findViewById(R.id.content));
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getArguments() != null ? getArguments().getString("n") : "");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit only drops focus, since the search already runs from text changes;
                // returning false leaves SearchView's default submit handling in place.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change (re)starts the delayed search, as the contragent search's text watcher does.
                onSearchTextChanged(newText, false);
                return false;
            }
        });
        // The item is expanded before the listener is registered, so this first expansion never
        // reaches onMenuItemActionExpand. Only a later collapse does, and that closes the screen.
        searchItem.expandActionView();
        searchItem.setOnActionExpandListener(this);
        // A tap on the empty view leaves the screen the same way the navigation button does.
        if (viewState.empty != null) {
            viewState.empty.setOnClickListener(v -> {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });
        }

        SearchType type = SearchType.NONE;
        if (getArguments() != null) {
            // A missing key falls back to NONE, but a stored name that is not a SearchType
            // constant makes valueOf throw IllegalArgumentException.
            type = SearchType.valueOf(getArguments().getString("type", type.name()));
        }
        // The extra action appears for any type with a nonzero actionId except CONTRAGENT. Tapping
        // it calls onItemClick(null), which returns the typed query as a new item instead of a
        // selection.
        if (type.actionId != 0 && type != SearchType.CONTRAGENT) {
            TextView categoryAction = view.findViewById(R.id.extra_action);
            categoryAction.setText(type.actionId);
            categoryAction.setVisibility(View.VISIBLE);
            categoryAction.setOnClickListener(v ->
                    onItemClick(null)
            );
        }
        return view;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_search;
    }

    @Override
    public int getRecentSize() {
        return 5;
    }

    @Override
    public Request getRequest() {
        // The request is built from the argument URL and the current query text, and the listener
        // routes the response back into this fragment.
        Request request = SearchRequest.getInstance(getSearchUrl(), getSearchString(), false);
        request.listener = new SearchRequestListener(this);
        return request;
    }

    @Override
    public String getSearchString() {
        return searchView == null ? "" : searchView.getQuery().toString();
    }

    public final String getSearchUrl() {
        return getArguments() != null ? getArguments().getString("url") : "";
    }

    @Override
    public void loadRecentResults() {
        // Recent history is keyed by the search URL, so each directory keeps its own list.
        String historyString = FakturaApp.getPrefs().getString(getSearchUrl(), null);
        if (!TextUtils.isEmpty(historyString)) {
            try {
                ArrayList<SelectItem> savedList = new Gson()
                        .fromJson(historyString, SearchType.getListType(getSearchUrl()));
                if (savedList != null) {
                    recentResults.addAll(savedList);
                }
            } catch (JsonSyntaxException e) {
                // Unparseable history is deleted, so the next load starts empty instead of failing
                // again.
                FakturaApp.getPrefs().edit().remove(getSearchUrl()).apply();
            }
        }
    }

    /**
     * Removal goes through ArrayList.remove and so depends on SelectItem equality. Adding appends
     * without checking for duplicates or trimming, and a null item is skipped. In every case the
     * whole list is serialized again and overwrites the stored entry.
     */
    @Override
    public void editRecentSearch(SelectItem item, boolean remove) {
        if (remove) {
            recentResults.remove(item);
        } else if (item != null) {
            recentResults.add(item);
        }
        String saveString = new Gson().toJson(recentResults, SearchType.getListType(getSearchUrl()));
        FakturaApp.getPrefs().edit().putString(getSearchUrl(), saveString).apply();
    }

    @Override
    public SearchByServerAdapter getAdapter() {
        return new SearchByServerAdapter(this) {

            @Override
            public void bindItemHolder(RecyclerView.ViewHolder viewHolder, SelectItem item, int position) {
                ItemHolder holder = (ItemHolder) viewHolder;
                holder.name.setText(item == null ? null : item.getDisplayName(viewHolder.itemView.getContext()));
                viewHolder.itemView.setTag(item);
            }

            @Override
            public RecyclerView.ViewHolder getItemHolder(ViewGroup parent) {
                return new ItemHolder(inflater.inflate(R.layout.item, parent, false));
            }

            @Override
            public View getEmptyView(ViewGroup parent) {
                View v = inflater.inflate(R.layout.empty_no_btn, parent, false);
                TextView text = v.findViewById(R.id.empty_text);
                int accentColor = UiUtils.ACCENT_COLOR;
                // The setTextAppearance(int) overload exists only from API 23, so older devices
                // use the Context-taking overload.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    text.setTextAppearance(text.getContext(), R.style.EmptyText);
                } else {
                    text.setTextAppearance(R.style.EmptyText);
                }
                return v;
            }

            @Override
            public int getItemSize() {
                ArrayList<SelectItem> items = SearchItemFragment.this.items;
                return items == null ? 0 : items.size();
            }

            @Override
            public int getSearchLength() {
                return SearchItemFragment.this.getSearchString().length();
            }

            @Override
            public int getMinSymbolsForSearch() {
                return 3;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // View type 2 is a result row and -1 is the empty row; any other type is left to
                // the base adapter.
                if (getItemViewType(position) == 2) {
                    ArrayList<SelectItem> items = SearchItemFragment.this.items;
                    // The adapter position is used directly as the index into items, so result
                    // rows are expected to start at position 0.
                    bindItemHolder(holder, items == null ? null : items.get(position), position);
                } else if (getItemViewType(position) == -1) {
                    TextView emptyText = holder.itemView.findViewById(R.id.empty_text);
                    // With fewer than 3 characters the empty row asks for more input. For example,
                    // the query "ab" has length 2, which is less than 3, so search_hint is shown
                    // formatted with 3. Longer queries with no results show no_objects.
                    boolean query = getSearchLength() < getMinSymbolsForSearch();
                    String text = query
                            ? (SearchItemFragment.this.getString(R.string.search_hint, getMinSymbolsForSearch()))
                            : SearchItemFragment.this.getString(R.string.no_objects);
                    emptyText.setText(text);
                } else {
                    super.onBindViewHolder(holder, position);
                }
            }
        };
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Pending requests are dropped before navigating back, so no late response updates a
        // closing screen.
        requestList.clear();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        return true;
    }

    /**
     * The item is first recorded in the recent list; a null item is skipped there, though the list
     * is still saved again. A result is posted only while the fragment has an activity. It is
     * either "itemClicked" carrying selectItem, or "newItemSelected" carrying the raw query as
     * searchKey. Both carry controlId, which is -1 without arguments.
     */
    @Override
    public void onItemClick(SelectItem item) {
        editRecentSearch(item, false);
        searchView.clearFocus();
        if (getActivity() != null) {
            Bundle data = new Bundle();
            data.putInt("controlId", getArguments() != null ? getArguments().getInt("controlId") : -1);
            if (item != null) {
                data.putParcelable("selectItem", item);
                getParentFragmentManager().setFragmentResult("itemClicked", data);
            } else {
                data.putString("searchKey", searchView.getQuery().toString());
                getParentFragmentManager().setFragmentResult("newItemSelected", data);
            }
            getActivity().onBackPressed();
        }
    }

    public static class SearchRequestListener extends InsteadOfContentRequestListener<SearchItemFragment> {
        public SearchRequestListener(SearchItemFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(@NonNull Bundle bundle) {
            // Both the parsed list and the raw result string are stored before onContentChanged,
            // so the refresh sees the new data.
            fragment.items = bundle.getParcelableArrayList("extra.result");
            fragment.lastResultString = bundle.getString("extra.resultString");
            fragment.onContentChanged();
        }
    }

    public static class ItemHolder
            extends RecyclerView.ViewHolder {

        public TextView name;


        public ItemHolder(View itemView) {
            super(itemView);
            // Row layouts must contain a view with android.R.id.text1, or name stays null and
            // binding fails.
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
