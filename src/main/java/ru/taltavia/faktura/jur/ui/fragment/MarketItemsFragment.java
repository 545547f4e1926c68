/*
 * Lists the items of one showcase section. It reads the arguments that openGroup writes: the
 * section name under "market_key", used as the toolbar title, and the sorted items under
 * "json/bank/marketplace/get". Item clicks go to MarketItemsFragmentItemClickListener together
 * with the section title.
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
import ru.taltavia.faktura.jur.model.market.MarketItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.MarketItemsAdapter;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class MarketItemsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        String title = getArguments() != null ? getArguments().getString("market_key") : null;
        // Without arguments, both the title and the item list are null, and the adapter gets a
        // null list.
        ArrayList<MarketItem> items =getArguments() != null ? getArguments().getParcelableArrayList("json/bank/marketplace/get") : null;
        MarketItemsAdapter adapter = new MarketItemsAdapter();
        adapter.items = items;
        // The section title is passed to the click listener along with this fragment.
        adapter.listener = new MarketItemsFragmentItemClickListener(this, title);
        adapter.notifyDataSetChanged();
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(title);

        toolbar.setNavigationOnClickListener(new MarketItemsBackListener(this));
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(UiUtils.getDividerTypeDecoration(inflater.getContext(), -1, R.drawable.divider_big));
                recyclerView.setAdapter(adapter);

        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyInsets(recyclerView, false, true, false);
        return v;
    }
}
