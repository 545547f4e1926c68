/*
 * Shows a searchable list of templates passed in through the fragment arguments and narrows it as
 * the user types. onCreateView reads the list and splits each template name into lowercase words,
 * stored in templatesWords at the same index as its template. It then shows the full list and
 * opens the toolbar search field at once. Each query change goes to filter, which builds the list
 * of matching templates and hands it to setData. setData either attaches a new adapter or shows
 * the empty state. Collapsing the search item sends a back press to the activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.Template;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.TemplateAdapter;
import ru.taltavia.faktura.jur.ui.inner.DividerItemTypeDecoration;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class TemplateSearchFragment extends DataDroidFragment implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {
    /**
     * Argument key under which onCreateView reads the parcelable template list.
     */
    public static final String TEMPLATE_KEY = "template_key";
    public ViewState viewState;
    public ArrayList<Template> templatesList = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * One word list per template, in the same order as templatesList; filter depends on this
     * alignment to map a matching word list back to its template by index.
     */
    public ArrayList<ArrayList<String>> templatesWords = new ArrayList<>();


    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.template_search_list, container, false);

        // The ViewState's content view is the RecyclerView; empty_search is the drawable for the
        // empty state.
        viewState = new ViewState(rootView, savedInstanceState, false, R.drawable.empty_search);
        recyclerView = (RecyclerView) viewState.content;

        RecyclerView.ItemDecoration itemDecoration = UiUtils.getDividerTypeDecoration(inflater.getContext(),
                -1, R.drawable.divider_left_80);
        ((DividerItemTypeDecoration) itemDecoration).skipLastItem = true;
        recyclerView.addItemDecoration(itemDecoration);

        ArrayList<Template> template = null;
        if (getArguments() != null) {
            // Bundle returns null when the key is absent, so templatesList can be null; setData
            // then shows the empty state, and a non-empty query matches nothing because
            // templatesWords stays empty.
            template = getArguments().getParcelableArrayList(TEMPLATE_KEY);
        } else {
            template = new ArrayList<>();
        }
        templatesList = template;
        ArrayList<ArrayList<String>> templateSpace = new ArrayList<>();
        if (template != null) {
            for (Template t : template) {
                // Lowercasing uses the default locale, and names are split on single spaces; for
                // example "VAT Return" is stored as ["vat", "return"].
                templateSpace.add(new ArrayList<>(Arrays.asList(t.name.toLowerCase().split(" "))));
            }
        }
        templatesWords = templateSpace;

        setData(templatesList);


        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        // Toolbar menu clicks are routed to the fragment's own onOptionsItemSelected.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(new TemplateSearchBackClickListener(this));
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyBottomInset(recyclerView);

        MenuItem myActionMenuItem = toolbar.getMenu().findItem(R.id.action_search);
        final SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.action_search));
        searchView.setOnQueryTextListener(this);
        // The field is expanded before the expand listener is attached, so this call never reaches
        // onMenuItemActionExpand; clearFocus leaves the field open but unfocused.
        myActionMenuItem.expandActionView();
        searchView.clearFocus();
        myActionMenuItem.setOnActionExpandListener(this);

        return rootView;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search field leaves the screen through the activity's back handling;
        // returning true allows the collapse to happen.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filter(query);
        // Returning false lets SearchView carry out its default submit action after filtering.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filter(newText);
        return false;
    }

    /**
     * A null or empty query restores the whole list; otherwise the matching templates are
     * collected in their original order.
     */
    public final void filter(String query) {
        if (TextUtils.isEmpty(query)) {
            setData(templatesList);
        } else {
            // String.split drops trailing empty strings, so "tax " gives ["tax"], but " tax" gives
            // ["", "tax"]; the empty word matches any template with at least one word, because
            // every string starts with "".
            List qWords = Arrays.asList(query.toLowerCase().split(" "));
            ArrayList<Template> filter = new ArrayList<>();
            int wl = qWords.size();
            int index = 0;
            // A template matches when the count of query words that start some template word
            // reaches wl. Example: query "tax pay" gives wl 2, and "taxes payment" matches with
            // "taxes" and "payment". Each query word counts at most once.
            for (ArrayList<String> words : templatesWords) {
                int coincide = 0;
                for (String qw : (List<String>) qWords) {
                    for (String w : words)
                        if (w.startsWith(qw)) {
                            coincide++;
                            break;
                        }
                }
                // The check runs once per template, so a template is added at most once.
                if (coincide == wl) {
                    // index walks templatesWords in step with templatesList, so it picks the
                    // template whose words just matched.
                    filter.add(templatesList.get(index));
                }
                index++;
            }

            setData(filter);
        }
    }

    /**
     * For null or empty input, only the empty state is shown and the previous adapter stays
     * attached; otherwise a new adapter is built on every call.
     */
    public final void setData(ArrayList<Template> templates) {
        if (templates != null && templates.size() > 0) {
            TemplateAdapter templateAdapter = new TemplateAdapter(templates, R.layout.item_template, new TemplateSearchListener(this));
            recyclerView.setAdapter(templateAdapter);
            viewState.setContentShow();
        } else {
            viewState.setEmptyShow(R.string.no_objects);
        }
    }
}
