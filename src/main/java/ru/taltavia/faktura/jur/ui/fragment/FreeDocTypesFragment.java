/*
 * Lists free-document types in a recycler so the user can pick one. The types come from the
 * arguments under the same key FreeDocPopupFragment uses, and the fragment itself acts as the
 * adapter's click listener. If prev_doc_key is present, the toolbar reads as an answer; otherwise
 * it reads as a new document.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocTypesAdapter;
import ru.taltavia.faktura.jur.ui.inner.DividerItemTypeDecoration;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class FreeDocTypesFragment extends BaseFragment
        implements FreeDocTypesAdapter.ClickListener {

    public ArrayList<FreeDocType> types;

    /**
     * Returns null only when the key is absent, so a stored id of 0 still counts as present.
     */
    public final Long getPrevDocId() {
        return getArguments() != null && getArguments().containsKey("prev_doc_key")
                ? getArguments().getLong("prev_doc_key") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // A missing argument bundle leaves types null, which is then passed to the adapter as is.
        types = getArguments() != null ? getArguments().getParcelableArrayList("json/freedocuments/groups/creatableTypes") : null;

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getPrevDocId() == null ? R.string.free_doc_new_title : R.string.free_doc_answer);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        view.setBackgroundResource(R.color.fr_light_accent_bg);
        recyclerView.setBackground(null);
        recyclerView.setPadding(0, Metrics.dpToPx(12), 0, 0);
        recyclerView.setClipToPadding(false);
        // Uses a left-inset divider between rows; skipLastItem drops the divider after the final
        // row.
        DividerItemTypeDecoration decoration = UiUtils.getDividerTypeDecoration(inflater.getContext(), -1, R.drawable.divider_left_16);
        decoration.skipLastItem = true;
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(new FreeDocTypesAdapter(this, types));

        // The toolbar and the list take different inset sides so neither sits under the system
        // bars.
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyInsets(recyclerView, false, true, false);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when types is present, under the same key as the arguments.
        if (types != null) {
            outState.putParcelableArrayList("json/freedocuments/groups/creatableTypes", types);
        }
    }
}
